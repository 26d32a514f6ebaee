/*
 * Hosts the Flutter UI and bridges it to native services. configureFlutterEngine publishes the
 * activity, registers plugins and the web view factory, starts OCR and forwards invite link data.
 * A bank-card scan runs in two steps: a granted camera permission opens the OCR camera screen, and
 * its saved image is then recognised and reported through MyAppPlugin.bankCardCallback. While the
 * activity is started it listens on EventBus, so that a chat left by a tapped notification opens
 * after chat login.
 */
package com.fenverix.miaowenzhen_doctor

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.umeng.message.PushAgent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import io.rong.push.RongPushClient
import io.rong.push.pushconfig.PushConfig
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity: FlutterActivity() {

    companion object{
        /**
         * Set in configureFlutterEngine and cleared in onDestroy; FlutterWebView prefers it as the
         * WebView context.
         */
        var shared: MainActivity? = null
        /**
         * Matched in onActivityResult to pick up the camera screen's result.
         */
        val REQUEST_CODE_CAMERA : Int = 1234
        /**
         * Matched in onRequestPermissionsResult to continue a bank-card scan.
         */
        val PERMISSIONS_REQUEST_CAMERA = 123456
    }

    private var mPushAgent: PushAgent? = null
    private var sourceType = ""
    private var source = ""

    /**
     * With data ?type=invite&code=ab12, sourceType becomes "invite" and source becomes "ab12". Any
     * other type leaves source empty.
     */
    private fun loadUriInfo() {
        val uri: Uri? = intent.data
        if (uri != null) {
            val type = uri.getQueryParameter("type") ?: ""
            sourceType = type
            if (type == "invite") {
                source = uri.getQueryParameter("code") ?: ""
            }
        }
    }

    private val TAG = "MainActivityTAG"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        RongPushClient.setPushConfig(PushConfig.Builder().enableMiPush("YOUR_MI_APP_ID", "YOUR_MI_APP_KEY") // 开启 小米推送
                .enableHWPush(true) // 开启 华为推送
                .build())
    }

    override fun onDestroy() {
        shared = null
        super.onDestroy()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        shared = this

        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine.plugins.add(MyAppPlugin())
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        val webFactory = WebViewPlatformViewFactory(messenger)
        // This view type string must match the one the Dart side requests when it embeds the web
        // view.
        flutterEngine.platformViewsController.registry.registerViewFactory("weiersi_web_view", webFactory)

        OCR.getInstance(this).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken?) {

            }

            override fun onError(error: OCRError?) {

            }
        }, this, "YOUR_BAIDU_OCR_API_KEY", "YOUR_BAIDU_OCR_SECRET_KEY")

        loadUriInfo()
        // Only an invite link that carries a code reaches the plugin; other link types are never
        // forwarded.
        if (sourceType.length > 0 && source.length > 0) {
            MyAppPlugin.shared?.didGetUriInfo(sourceType,source)
        }
    }

    override fun onActivityResult(requestCode :Int,resultCode: Int,data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("MainActivity","onActivityResult: $requestCode  data:$data")
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // This is the same path the permission handler passes to the camera screen as its
            // output file, so the two must stay in sync.
            val filePath: String = application?.filesDir?.absolutePath + "/tempImg.png"
            val param = BankCardParams()
            param.imageFile = File(filePath)
            OCR.getInstance(this).recognizeBankCard(param, object: OnResultListener<BankCardResult> {
                override fun onResult(result: BankCardResult?) {
                    MyAppPlugin.bankCardCallback?.success(mapOf(
                        Pair<String,Any?>("bankCardNumber",result?.bankCardNumber),
                        Pair<String,Any?>("bankName",result?.bankName),
                        Pair<String,Any?>("bankCardType",result?.bankCardType?.ordinal ?: 0))
                    )
                }

                override fun onError(error: OCRError?) {
                    Log.e("MainActivity","onError: ${error?.message}")
                    // Errors still complete the pending callback, with null, so the Dart caller
                    // gets an answer.
                    MyAppPlugin.bankCardCallback?.success(null)
                }
            })
        }
    }

    override fun onRequestPermissionsResult(requestCode :Int,permissions : Array<String>,grantResults : IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.e("MainActivity","onRequestPermissionsResult: ")
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty grant array means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(applicationContext, "需要相机权限", Toast.LENGTH_LONG).show()
            } else {
                val intent = Intent(this, CameraActivity::class.java)
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD)
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, application?.filesDir?.absolutePath + "/tempImg.png")
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration follows onStart and onStop, so events arrive only while the activity is
        // started.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MsgEvent) {
        if (event.name == "didRongLoginSuccess") {
            // Reads the targetId that CustomPushMessageReceiver put into the launching intent.
            val bundle = intent.extras
            if (bundle != null) {
                val targetId = bundle.getString("targetId") ?: ""
                if (targetId.length > 0) {
                    MyAppPlugin.shared?.gotoChat(targetId)
                    // The stored id is cleared and written back so that a later login event does
                    // not open the same chat again.
                    bundle.putString("targetId","")
                    intent.putExtras(bundle)
                }
            }
        }
    }
}
