/*
 * Hosts an article editor page in a WebView and connects the toolbar buttons and the page
 * lifecycle to JavaScript calls. The launch extras supply the URL, an article id, a title and
 * whether the page edits an article. The id and a base-info map, fetched through MyAppPlugin, are
 * merged and passed to the page functions for edit, save and send. Four named JavaScript bridges
 * are registered after loading starts. A Chrome client sends the page's file requests to a system
 * image picker, and onActivityResult hands the picked image back to the page. The isLoading flag
 * is set before loading and cleared when the page finishes, and it decides whether Back offers to
 * save a draft.
 */
package com.fenverix.miaowenzhen_doctor

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import io.flutter.plugin.common.MethodChannel

class WebViewActivity: AppCompatActivity() {
    private val TAG = "WebViewActivity"
    private lateinit var webView: WebView
    private lateinit var backImg: ImageView
    /**
     * Article id from the extras. A value above zero marks an existing article: it is added to the
     * base info as "aId" and triggers flutterCallEdit once the page finishes.
     */
    private var id: Int = 0
    private lateinit var saveBtn: TextView
    private lateinit var pubBtn: TextView
    private lateinit var titleTx: TextView
    /**
     * True from loadUrl until onPageFinished. While it is true, or when forArticle is false, Back
     * closes without the draft prompt.
     */
    private var isLoading = false
    /**
     * When false, the save and publish buttons are hidden and Back always closes directly.
     */
    private var forArticle = true

    /**
     * Callback for the array-based file request. onActivityResult checks it before uploadMsg, so
     * it wins when both are set.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    var uploadMsg: ValueCallback<Uri>? = null
    /**
     * Request code that links the picker started by doPick to its branch in onActivityResult.
     */
    private val FILECHOOSER_RESULTCODE = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        saveBtn = findViewById(R.id.save_btn)
        saveBtn.setOnClickListener { saveAction() }

        pubBtn = findViewById(R.id.pub_btn)
        pubBtn.setOnClickListener { pubAction() }

        backImg = findViewById(R.id.back_img)
        backImg.setOnClickListener { backAction() }

        titleTx = findViewById(R.id.title_tx)

        webView = findViewById(R.id.web_view)
        with(webView) {
            settings.javaScriptEnabled = true
            webViewClient = WebClient()
            webChromeClient = ChromeClient()
        }
        // Missing extras fall back to an empty URL (so nothing is loaded), id 0, the default title
        // and article mode.
        val url = intent?.extras?.getString(KeyForBundle.URL) ?: ""
        id = intent?.extras?.getInt(KeyForBundle.ID, 0) ?: 0
        titleTx.text = intent?.extras?.getString(KeyForBundle.TITLE, "编辑文章") ?: "编辑文章"
        forArticle = intent?.extras?.getBoolean(KeyForBundle.FOR_ARTICLE, true) ?: true
        saveBtn.visibility = if (forArticle) View.VISIBLE else View.GONE
        pubBtn.visibility = if (forArticle) View.VISIBLE else View.GONE
        if (!TextUtils.isEmpty(url)) {
            isLoading = true
            webView.loadUrl(url)
        }
        // Each name becomes a JavaScript global on the page, backed by a JavaScriptChannel built
        // from that name and this activity.
        addJavaScriptChannel("Log")
        addJavaScriptChannel("PageBack")
        addJavaScriptChannel("PageClose")
        addJavaScriptChannel("GetBaseInfo")
    }

    private fun addJavaScriptChannel(name: String){
        webView.addJavascriptInterface(JavaScriptChannel(name, this), name)
    }


    /** success gets the base info's JSON as a JavaScript string literal, ready for a page call. */
    fun getNetBaseInfo(onError: (() -> Unit)? = null, success: (String) -> Unit) {
        MyAppPlugin.shared?.getNetBaseInfo(object: MethodChannel.Result{
            override fun notImplemented() {
                onError?.invoke()
            }

            override fun error(
                errorCode: String?,
                errorMessage: String?,
                errorDetails: Any?
            ) {
                onError?.invoke()
            }

            override fun success(result: Any?) {
                // A null result leaves map null, so neither success nor onError runs.
                val map: MutableMap<String, Any>? = (result as Map<String, Any>?)?.toMutableMap()
                // id is read when the result arrives and overwrites any "aId" already in the map.
                if (id > 0)
                    map?.set("aId", id)
                if (null != map) {
                    val json = Gson().toJson(map)
                    // Encoding twice turns the object into a quoted string. For example, {aId=5}
                    // becomes {"aId":5} and then "{\"aId\":5}", so the page function receives a
                    // string argument.
                    success.invoke(Gson().toJson(json))
                }
            }
        })
    }

    private fun saveAction() {
        getNetBaseInfo(success = { str ->
            webView.evaluateJavascript("flutterCallSave($str)", null)
        })
    }

    private fun pubAction() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("提示")
        builder.setMessage("声明：此文章仅代表作者个人观点，不代表示例平台立场")
        // Publishing goes ahead only after the disclaimer dialog is confirmed; cancel just closes
        // the dialog.
        builder.setPositiveButton("继续发布") { _, _ ->
            getNetBaseInfo(success = { str ->
                webView.evaluateJavascript("flutterCallSend($str)", null)
            })
        }
        builder.setNegativeButton("取消") { _, _ ->
        }
        builder.show()
    }

    private fun backAction() {
        // For example, an article page that is still loading closes at once, while a loaded one
        // shows the draft prompt from tryToPop.
        if (isLoading || !forArticle)
            pop()
        else
            tryToPop()
    }

    fun pop() {
        finish()
    }

    fun evaluateJavascript(js: String) {
        webView.evaluateJavascript(js, null)
    }

    fun tryToPop() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("确定退出")
        builder.setMessage("文章未保存，是否保存为草稿？")
        // Saving does not close the activity: the page's save call runs and the user stays on the
        // page.
        builder.setPositiveButton("保存为草稿") { _, _ ->
            saveAction()
        }
        builder.setNegativeButton("退出") { _, _ ->
            pop()
        }
        builder.show()
    }

    inner class WebClient: WebViewClient() {
        private val TAG = "WebClient"

        private fun onError() {
            pop()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Hands off to the activity's onPageFinished, so every finished page clears the
            // loading flag and may trigger the edit injection.
            onPageFinished()
        }
    }

    inner class ChromeClient: WebChromeClient() {

        private fun doPick() {
            val chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
            chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
            chooserIntent.type = "image/*"
            // Only openable image content is offered, and the result comes back through
            // onActivityResult with this request code.
            startActivityForResult(Intent.createChooser(chooserIntent, ""), FILECHOOSER_RESULTCODE)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            Log.e(TAG, "onShowFileChooser: " )
            // Kept on the activity because the picker result arrives there, not in this client.
            this@WebViewActivity.filePathCallback = filePathCallback
            doPick()
            // Returning true means the request is being handled, so onActivityResult must later
            // call onReceiveValue.
            return true
        }

        /**
         * These overloads feed the single-Uri uploadMsg path, and each one opens the same picker.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            this@WebViewActivity.uploadMsg = uploadMsg
            doPick()
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            this@WebViewActivity.uploadMsg = uploadMsg
            doPick()
        }

        @Suppress("VIRTUAL_MEMBER_HIDDEN") // a hidden WebChromeClient method: absent from the public SDK, public in android-all
        fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String,
            capture: String
        ) {
            this@WebViewActivity.uploadMsg = uploadMsg
            doPick()
        }


    }

    /**
     * Runs after every page finish. For an existing article it pushes flutterCallEdit each time,
     * and a failed base-info fetch closes the activity.
     */
    fun onPageFinished() {
        isLoading = false
        if (id > 0)
            getNetBaseInfo(
                onError = { pop() },
                success = { str ->
                webView.evaluateJavascript("flutterCallEdit($str)", null)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Log.e(TAG, "onActivityResult:onActivityResult" )
            // A cancelled picker or missing data gives null, and that null is still passed to
            // whichever callback is waiting.
            val result = if (resultCode == RESULT_OK && data != null) data.data else null
            Log.e(TAG, "onActivityResult: $result" )
            if (null != filePathCallback) {
                if (null != result)
                    // The array holds exactly one Uri, because the picker returns a single item.
                    filePathCallback?.onReceiveValue(Array<Uri>(1){result})
                else
                    filePathCallback?.onReceiveValue(null)
                Log.e(TAG, "onActivityResult: $filePathCallback" )
            }
            else
                if (null != uploadMsg) {
                    uploadMsg?.onReceiveValue(result)
                    Log.e(TAG, "onActivityResult: $uploadMsg" )
                }
        }
    }

}
