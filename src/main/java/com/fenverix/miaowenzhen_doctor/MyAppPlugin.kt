/*
 * Bridges a Flutter app to native Android features over one MethodChannel. Dart calls arrive in
 * onMethodCall, which switches on the method name to turn push on or off or start it, open a
 * bank-card camera screen, a web screen, or a store or browser link, set a push alias, check for
 * an installed package, or post an EventBus event. Native code talks back through
 * didClickPushInfo, didGetDeviceToken, gotoChat, getNetBaseInfo and didGetUriInfo, which all go
 * through invokeMethod on the main looper. The channel and application come from engine attachment
 * and the activity from activity attachment, so most activity work is skipped through safe calls
 * while no activity is attached.
 */
package com.fenverix.miaowenzhen_doctor

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat

import com.baidu.ocr.ui.camera.CameraActivity
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushSettingCallback

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.rong.push.RongPushClient
import io.rong.push.pushconfig.PushConfig

import java.lang.ref.WeakReference

import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.xiaomi.MiPushRegistar
import org.greenrobot.eventbus.EventBus

class MyAppPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private var methodChannel: MethodChannel? = null
    private val channelName = "com.szweieris.miaowenzhen_doctor.activity/MiaoWenZhenApp"
    /**
     * Weak so the plugin does not keep a destroyed activity alive; it is set in
     * onAttachedToActivity and cleared in onDetachedFromActivity, while the config-change
     * callbacks leave it as it is.
     */
    private var activity: WeakReference<Activity>? = null
    /**
     * Taken from the engine binding's application context and null until onAttachedToEngine;
     * hasInstall, the camera permission check, the camera output path and the store URI all read
     * it.
     */
    private var application: android.app.Application? = null
    private val TAG = "MyAppPlugin"

    companion object {
        /**
         * Holds the Result of a showBankCardScanActivity call that has not replied yet; this class
         * never answers it, and a second scan request overwrites a pending one.
         */
        var bankCardCallback: MethodChannel.Result? = null
        /**
         * Set to the newest instance in onAttachedToEngine and not cleared on detach; the push
         * callbacks in uminit reach Dart through it.
         */
        var shared: MyAppPlugin? = null
    }

    /**
     * Plugin registration.
     */

    fun register(context: Context, messenger: BinaryMessenger) {
        // This channel forwards to onMethodCall but is not kept in methodChannel, so invokeMethod
        // does not send over it.
        val channel = MethodChannel(messenger, channelName);
        channel.setMethodCallHandler { call, result ->
            this.onMethodCall(call, result)
        };
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("onAttachedToEngine", "onAttachedToEngine");
        methodChannel = MethodChannel(binding.binaryMessenger, channelName);
        application = (binding.applicationContext) as android.app.Application;
        methodChannel!!.setMethodCallHandler(this);
        shared = this;
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.e("onDetachedFromEngine", "onDetachedFromEngine");
        // The !! assumes onAttachedToEngine ran first; once methodChannel is null, calls already
        // posted by invokeMethod are dropped by its safe call.
        methodChannel!!.setMethodCallHandler(null);
        methodChannel = null;
    }

    /**
     * showBankCardScanActivity keeps its result in bankCardCallback; moveToTask and hasInstall
     * reply with their answer, the other calls with null, and unknown method names with
     * notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.e("onMethodCall", "call：" + call.method);
        when (call.method) {
            "setEnablePush" -> {
                setEnablePush()
                result.success(null)
            }
            "setDisEnablePush" -> {
                setDisEnablePush()
                result.success(null)
            }
            "moveToTask" -> {
                try {
                    // With no attached activity the safe call skips the move and the reply is
                    // still true; false is sent only if moveTaskToBack throws.
                    activity?.get()?.moveTaskToBack(true);
                    result.success(true);
                } catch (e: Exception) {
                    result.success(false);
                }
            }
            "initum" -> {
                UMConfigure.setLogEnabled(false);
                val pushConfig =
                    PushConfig.Builder()
                        .enableMiPush("YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY")
                        .enableHWPush(true)
                        .build()
                RongPushClient.setPushConfig(pushConfig);
                if (UMUtils.isMainProgress(activity?.get())) { //（仅限主进程内）友盟
                    //初始化Common库
                    Application.shared?.uminit()
                } else {
                    Application.shared?.uminit()
                }
                //获取消息推送代理示例
                val pushAgent = PushAgent.getInstance(activity?.get())
                pushAgent.onAppStart()
                result.success(null)
            }
            "connectRongCloud" -> {
                result.success(null)
            }
            "gotoUpdate" -> {
                // A null argument becomes empty, and gotoAppStore then returns at once; a
                // non-String argument fails the cast and throws.
                val url = call.arguments as String? ?: "";
                this.gotoAppStore(url)
                result.success(null)
            }
            "showBankCardScanActivity" -> {
                // Stored before the permission check so that the later permission or camera result
                // can reply through it; neither branch here replies.
                bankCardCallback = result;
                // A null application skips the check and requests permission as if it were denied;
                // requestPermissions needs a live activity, since the !! calls throw otherwise.
                if (null == application || ActivityCompat.checkSelfPermission(
                        application!!,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this.activity!!.get()!!,
                        arrayOf(Manifest.permission.CAMERA),
                        MainActivity.PERMISSIONS_REQUEST_CAMERA
                    )
                    return;
                }
                // 设置相机配置
                val intent = Intent(this.activity?.get(), CameraActivity::class.java)

                // The camera screen scans a bank card and writes its image into the files
                // directory, so filesDir F gives F/tempImg.png.
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD);
                intent.putExtra(
                    CameraActivity.KEY_OUTPUT_FILE_PATH,
                    "${application?.filesDir?.absolutePath}/tempImg.png"
                )
                this.activity?.get()?.startActivityForResult(intent, MainActivity.REQUEST_CODE_CAMERA);
            }
            "didGetUserId" -> {
                val pushAgent = Application.shared?.getPushAgent();
                val userId = call.arguments as String? ?: "";
                // The alias is set only for a non-empty userId and a push agent from
                // Application.shared; its outcome is only logged, and Dart gets null at once
                // either way.
                if (userId.isNotEmpty() && null != pushAgent) {
                    pushAgent.setAlias(
                        userId,
                        "MIAOWENZHEN_DOCTOR"
                    ) { isSuccess, message ->
                        Log.e(
                            TAG,
                            "onMessage: $isSuccess msg:$message"
                        );
                    }
                }
                result.success(null)
            }
            "showWebActivity" -> {
                // Missing keys fall back to defaults: empty url, id 0, title 编辑文章 and forArticle
                // true; a value of the wrong type throws on its cast.
                val map = call.arguments as Map<Any?, Any?>?
                val url = (map?.get("url")) as String? ?: "";
                val id = (map?.get("id")) as Int? ?: 0;
                val title = (map?.get("title")) as String? ?: "编辑文章";
                val forArticle = (map?.get("forArticle")) as Boolean? ?: true;

                val intent = Intent(this.activity?.get(), WebViewActivity::class.java);
                //在Bundle对象里面加入你要传递给下一个Activity的参数
                val bundle = Bundle();
                bundle.putString(KeyForBundle.URL, url);
                bundle.putInt(KeyForBundle.ID, id);
                bundle.putBoolean(KeyForBundle.FOR_ARTICLE, forArticle);
                bundle.putString(KeyForBundle.TITLE, title);
                intent.putExtras(bundle);
                this.activity?.get()?.startActivity(intent);
                result.success(null)
            }
            "didRongLoginSuccess" -> {
                // MsgEvent carries the same name as the Dart call, for EventBus subscribers
                // elsewhere.
                EventBus.getDefault().post(MsgEvent("didRongLoginSuccess"));
                result.success(null)
            }
            "hasInstall" -> {
                val packageName = call.arguments as String?;
                // A missing argument becomes empty, which hasInstall answers with false.
                result.success(hasInstall(packageName ?: ""));
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Package and activity names of store apps; gotoAppStore(url) aims at the PACKAGE_STORE_QQ
     * pair.
     */
    val PACKAGE_STORE_QQ = "com.tencent.android.qqdownloader"
    val ACTIVITY_STORE_QQ = "com.tencent.pangu.link.LinkProxyActivity"

    val PACKAGE_STORE_HUAWEI = "com.huawei.appmarket"
    val ACTIVITY_STORE_HUAWEI =
        "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity"

    val PACKAGE_STORE_XIAOMI = "com.xiaomi.market"
    val ACTIVITY_STORE_XIAOMI = "com.xiaomi.market.ui.AppDetailActivity"

    private fun uminit() {
        /**
         * 初始化common库
         * 参数1:上下文，必须的参数,不能为空
         * 参数2:【友盟+】 AppKey
         * 参数3:【友盟+】 Channel
         * 参数4:设备类型，UMConfigure.DEVICE_TYPE_PHONE为手机、UMConfigure.DEVICE_TYPE_BOX为盒子，默认为手机
         * 参数5:Push推送业务的secret 填充Umeng Message Secret对应信息
         */
        UMConfigure.init(
            this.activity?.get(),
            "YOUR_UMENG_APPKEY",
            "应用宝",
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_MESSAGE_SECRET"
        )

        // 获取消息推送代理示例
        val pushAgent = PushAgent.getInstance(activity?.get())
        // Both outcomes reach Dart as didGetDeviceToken: the token on success and an empty string
        // on failure, so empty means no token.
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.e(TAG, "onSuccess deviceToken：" + (deviceToken ?: ""))
                shared?.didGetDeviceToken(deviceToken ?: "");
            }

            override fun onFailure(errCode: String?, errDesc: String?) {
                Log.e(TAG, "onFailure:" + (errCode ?: ""));
                shared?.didGetDeviceToken("");

            }
        });

        //点击通知或自定义消息的回调，可以获取通知或消息的内容，用户自行处理后续行为
        pushAgent.setNotificationClickHandler { _, uMessage ->
            Log.e(TAG, "setNotificationClickHandler ");
            // The message's extra map is passed on as it is.
            shared?.didClickPushInfo(uMessage.extra);
        }

        // The vendor push channels are registered only in the main process, with
        // Application.shared as context.
        if (UMUtils.isMainProgress(activity?.get())) {//（仅限主进程内）初始化推送SDK
            MiPushRegistar.register(Application.shared, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
            HuaWeiRegister.register(Application.shared)
        }
    }

    /**
     * From here on the safe-call paths skip activity work until the next onAttachedToActivity.
     */
    override fun onDetachedFromActivity() {
        Log.e("onDetachedFromActivity", "onDetachedFromActivity");
        activity = null;
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.e("onAttachedToActivity", "onAttachedToActivity");
        activity = WeakReference<Activity>(binding.activity);
    }

    /**
     * Empty, so activity keeps its old weak reference across a config change and is not replaced
     * on reattach.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    fun didClickPushInfo(userInfo: Map<String, Any>) {
        invokeMethod("didClickPushInfo", userInfo);
    }

    fun didGetDeviceToken(token: String) {
        invokeMethod("didGetDeviceToken", token);
    }

    fun gotoChat(targetId: String) {
        invokeMethod("gotoChat", targetId);
    }

    /**
     * The Dart reply comes back through the given result, not as a return value, after the call
     * has been posted to the main looper.
     */
    fun getNetBaseInfo(result: MethodChannel.Result) {
        invokeMethod("getNetBaseInfo", null, result);
    }

    /**
     * Dart receives a map with the keys sourceType and source.
     */
    fun didGetUriInfo(sourceType: String, source: String) {
        invokeMethod("didGetUriInfo", mapOf("sourceType" to sourceType, "source" to source));
    }

    /**
     * Scans getInstalledApplications(0) one entry at a time; an empty name, a null application or
     * an empty list all answer false, and packages hidden by Android's package visibility rules
     * also read as false.
     */
    private fun hasInstall(packageName: String): Boolean {
        if (packageName.isEmpty()) return false;
        val packageManager = application?.packageManager;
        val packageList = packageManager?.getInstalledApplications(0) ?: listOf();
        if (packageList.isEmpty()) return false;
        for (temp in packageList) {
            if (temp.packageName == packageName) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the details page for this app's own package, taken from application.packageName,
     * inside the named store activity; url is used only when starting that activity throws.
     */
    private fun gotoAppStore(storePackageName: String, activityName: String, url: String) {
        try {
            val localIntent = Intent()
            localIntent.setAction("android.intent.action.VIEW")
            val uri = Uri.parse("market://details?id=" + (application?.packageName ?: ""))
            localIntent.setClassName(storePackageName, activityName)
            localIntent.setData(uri)
            this.activity?.get()?.startActivity(localIntent);
        } catch (e: Exception) {
            e.printStackTrace()
            openUrl(url);
        }
    }

    /**
     * Does nothing for an empty url; if the store package is installed it goes there, otherwise
     * url opens through a browser chooser.
     */
    private fun gotoAppStore(url: String) {
        if (url.isEmpty()) return;
        if (hasInstall(PACKAGE_STORE_QQ)) {
            gotoAppStore(PACKAGE_STORE_QQ, ACTIVITY_STORE_QQ, url);
            return;
        } else {
            openUrl(url);
        }
    }

    /**
     * With no attached activity nothing opens, and no error is reported.
     */
    private fun openUrl(url: String) {
        val localIntent = Intent()
        localIntent.setAction("android.intent.action.VIEW")
        localIntent.setData(Uri.parse(url));
        this.activity?.get()
            ?.startActivity(Intent.createChooser(localIntent, "请选择浏览器"));
    }

    private fun invokeMethod(
        method: String,
        arguments: Any?,
        result: MethodChannel.Result? = null
    ) {
        Log.e(TAG, "$method:$arguments  methodChannel = $methodChannel");
        // Posted to the main looper because channel calls must run on the platform thread, while
        // the push callbacks may arrive on other threads; methodChannel is read only when the post
        // runs.
        Handler(Looper.getMainLooper()).post {
            methodChannel?.invokeMethod(method, arguments, result);
        }
    }

    private fun setEnablePush() {
        // The outcome is not sent back to Dart. Both callbacks are empty, and the setEnablePush
        // branch replies null at once.
        PushAgent.getInstance(activity?.get()).enable(object : UPushSettingCallback {
            override fun onSuccess() {
                // 消息推送 SDK 开启推送成功

            }

            override fun onFailure(errCode: String, errDesc: String) {
                // 消息推送 SDK 开启推送失败
            }
        });
    }


    /**
     * Mirrors setEnablePush but calls disable, and its callbacks are empty too.
     */
    private fun setDisEnablePush() {
        PushAgent.getInstance(activity?.get()).disable(object : UPushSettingCallback {
            override fun onSuccess() {
                // 消息推送 SDK 关闭推送成功

            }

            override fun onFailure(errCode: String, errDesc: String) {
                // 消息推送 SDK 关闭推送失败
            }
        });
    }
}
