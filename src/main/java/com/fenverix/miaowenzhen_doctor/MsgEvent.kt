package com.fenverix.miaowenzhen_doctor

/** An event posted on EventBus, named after the Dart call that posts it. */
class MsgEvent(val name: String)
