/*
 * Handles app-wide push setup. onCreate stores the instance in shared and only pre-initialises the
 * SDK. Full initialisation and push registration wait until uminit is called. The registration
 * results and notification taps are forwarded to MyAppPlugin.shared, and they are dropped silently
 * when no plugin instance exists yet.
 */
package com.fenverix.miaowenzhen_doctor

import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import io.flutter.app.FlutterApplication
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

class Application: FlutterApplication() {
    private var mPushAgent: PushAgent? = null
    private val TAG = "FlutterApplication"
    companion object {
        /**
         * Set in onCreate so other classes can reach the application, for example to call uminit.
         */
        var shared: Application? = null
    }

    fun getPushAgent(): PushAgent? {
        return mPushAgent
    }

    override fun onCreate() {
        super.onCreate()
        shared = this
        UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY","应用宝")
    }
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // It runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // already load when onCreate runs.
        MultiDex.install(this)
    }

    fun uminit() {
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY","应用宝",
            UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_MESSAGE_SECRET")

        val pushAgent = PushAgent.getInstance(this)
        mPushAgent = pushAgent
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                Log.e(TAG,"onSuccess deviceToken：" + (deviceToken ?: ""))
                MyAppPlugin.shared?.didGetDeviceToken(deviceToken ?: "")
            }

            override fun onFailure(errCode: String?, errDesc: String?) {
                Log.e(TAG,"onFailure:" + (errCode ?: ""))
                // An empty token tells the plugin that registration failed, so each registration
                // attempt ends in exactly one didGetDeviceToken call.
                MyAppPlugin.shared?.didGetDeviceToken("")
            }
        })
        pushAgent.setNotificationClickHandler { context, uMessage ->
            Log.e(TAG,"setNotificationClickHandler ")
            MyAppPlugin.shared?.didClickPushInfo(uMessage.extra)
        }
        // Vendor push channels are registered only in the main process, so the app's other
        // processes do not register them again.
        if (UMUtils.isMainProgress(this)) {
          MiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY") // 注册小米平台
          HuaWeiRegister.register(this) // 注册华为平台
          VivoRegister.register(this) //注册vivo平台
          MeizuRegister.register(this, "meizuAppId", "meizuAppKey") //注册魅族平台
        }
    }
}
