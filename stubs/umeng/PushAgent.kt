// Stand-in for UMeng's push service (the served one lacks UPushSettingCallback): registration makes
// a device token once per install; alias, on/off and the click handler are kept.
package com.umeng.message

import android.content.Context
import android.net.ConnectivityManager
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.api.UPushAliasCallback
import com.umeng.message.api.UPushSettingCallback
import java.util.UUID
import java.util.WeakHashMap

interface IUmengRegisterCallback {
    fun onSuccess(deviceToken: String?)
    fun onFailure(errCode: String?, errDesc: String?)
}

class UMessage(val extra: Map<String, String>)

fun interface UmengNotificationClickHandler {
    fun handleMessage(context: Context, msg: UMessage)
}

class PushAgent private constructor(private val context: Context) {
    var isPushEnabled = true
        private set
    /** Alias by alias type. */
    val aliases = HashMap<String, String>()
    /** Called by the push service when the user taps a notification. */
    var clickHandler: UmengNotificationClickHandler? = null
        private set

    /**
     * Answers within the call, where UMeng registers over the network and calls back later on a
     * worker thread.
     */
    fun register(callback: IUmengRegisterCallback) {
        val network = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo
        when {
            UMConfigure.messageSecret.isNullOrEmpty() -> callback.onFailure("-1", "UMConfigure.init was not called")
            network?.isConnected != true -> callback.onFailure("-2", "no network")
            else -> callback.onSuccess(deviceToken())
        }
    }

    private fun deviceToken(): String {
        val prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE)
        return prefs.getString("device_token", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("device_token", it).apply() }
    }

    /** Counts an app start for the service's statistics, which are not kept here. */
    fun onAppStart() {}

    fun setNotificationClickHandler(handler: UmengNotificationClickHandler) {
        clickHandler = handler
    }

    /**
     * Always succeeds at once here, where UMeng sets the alias on its server and can report
     * failure.
     */
    fun setAlias(alias: String, type: String, callback: UPushAliasCallback) {
        aliases[type] = alias
        callback.onMessage(true, "alias $alias set for $type")
    }

    fun enable(callback: UPushSettingCallback) {
        isPushEnabled = true
        callback.onSuccess()
    }

    fun disable(callback: UPushSettingCallback) {
        isPushEnabled = false
        callback.onSuccess()
    }

    companion object {
        private val agents = WeakHashMap<Context, PushAgent>()

        fun getInstance(context: Context?): PushAgent {
            val app = context!!.applicationContext
            return agents.getOrPut(app) { PushAgent(app) }
        }
    }
}
