// Stand-in for UMeng push's callback interfaces.
package com.umeng.message.api

interface UPushSettingCallback {
    fun onSuccess()
    fun onFailure(errCode: String, errDesc: String)
}

fun interface UPushAliasCallback {
    fun onMessage(isSuccess: Boolean, message: String)
}
