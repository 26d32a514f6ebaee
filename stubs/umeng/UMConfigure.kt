// Stand-in for UMeng's common SDK (the served one can't load under Robolectric): it keeps its settings.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    var messageSecret: String? = null
        private set
    var logEnabled = true
        private set

    fun preInit(context: Context?, appkey: String, channel: String) {
        appKey = appkey
        this.channel = channel
    }

    /**
     * Only stores the values, ignoring context and deviceType, which UMeng's real init uses.
     */
    fun init(context: Context?, appkey: String, channel: String, deviceType: Int, pushSecret: String) {
        preInit(context, appkey, channel)
        messageSecret = pushSecret
    }

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }
}
