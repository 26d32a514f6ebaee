/*
 * Checks the web editor that Dart opens with showWebActivity: title and buttons from the
 * arguments, the JavaScript run for save, publish, edit and base-info requests, the back button
 * and its draft dialog, the image file chooser, the page's JavaScript channels and the
 * weiersi_web_view platform view. Each editor is built from the intent MainActivity starts and is
 * driven through Robolectric's WebView, view and dialog shadows, and the main looper is idled
 * after each action.
 */
package com.fenverix.miaowenzhen_doctor

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WebEditorTest {
    private val dart = Dart()
    /**
     * The base info as the page gets it: Dart's map with the editor's id added as aId, written as
     * JSON and quoted as a JavaScript string. An editor opened without an id gets only
     * {"token":"t1"}.
     */
    private val info = """"{\"token\":\"t1\",\"aId\":7}""""

    /** Opens the editor as Dart's showWebActivity does. */
    private fun open(args: Map<String, Any>): WebViewActivity {
        val main = launch()
        main.call("showWebActivity", args)
        // The test builds WebViewActivity from the intent that showWebActivity started.
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun WebViewActivity.webView() = findViewById<WebView>(R.id.web_view)
    private fun WebViewActivity.js() = shadowOf(webView()).lastEvaluatedJavascript
    private fun WebViewActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun WebViewActivity.pageFinished() = shadowOf(webView()).webViewClient.onPageFinished(webView(), "u").also { idle() }
    private fun WebViewActivity.post(channel: String, message: String?) =
        (shadowOf(webView()).getJavascriptInterface(channel) as JavaScriptChannel).postMessage(message).also { idle() }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    private fun answer(button: Int) = dialog().getButton(button).performClick().also { idle() }

    @Test
    fun showWebActivityShowsTheArticleOrPage() {
        // forArticle true shows the given title and the publish button, and false hides save. With
        // neither, the default title shows and save stays visible.
        val article = open(mapOf("url" to "https://example.test/a", "id" to 7, "title" to "T", "forArticle" to true))
        assertEquals("T", article.findViewById<TextView>(R.id.title_tx).text.toString())
        assertEquals("https://example.test/a", shadowOf(article.webView()).lastLoadedUrl)
        assertEquals(View.VISIBLE, article.findViewById<View>(R.id.pub_btn).visibility)
        val page = open(mapOf("url" to "u", "forArticle" to false))
        assertEquals(View.GONE, page.findViewById<View>(R.id.save_btn).visibility)
        val defaults = open(mapOf("url" to "u"))
        assertEquals("编辑文章", defaults.findViewById<TextView>(R.id.title_tx).text.toString())
        assertEquals(View.VISIBLE, defaults.findViewById<View>(R.id.save_btn).visibility)
    }

    @Test
    fun saveAndPublishHandTheBaseInfoToThePage() {
        val editor = open(mapOf("url" to "u", "id" to 7))
        editor.tap(R.id.save_btn)
        assertEquals("flutterCallSave($info)", editor.js())
        editor.tap(R.id.pub_btn)
        // The publish dialog's negative button still saves, while the positive one sends.
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("flutterCallSave($info)", editor.js())
        editor.tap(R.id.pub_btn)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals("flutterCallSend($info)", editor.js())
    }

    @Test
    fun finishedArticleGetsItsEditInfoOrClosesOnError() {
        val editor = open(mapOf("url" to "u", "id" to 7))
        editor.pageFinished()
        assertEquals("flutterCallEdit($info)", editor.js())
        // With base info failing, a finished page must close the editor.
        dart.baseInfo = null
        editor.pageFinished()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun backClosesWhileLoadingElseAsksToSaveTheDraft() {
        // Back before the page has finished loading closes at once, as it does for a loaded page
        // that is not an article.
        val loading = open(mapOf("url" to "u"))
        loading.tap(R.id.back_img)
        assertTrue(loading.isFinishing)
        val page = open(mapOf("url" to "u", "forArticle" to false))
        page.pageFinished()
        page.tap(R.id.back_img)
        assertTrue(page.isFinishing)

        val article = open(mapOf("url" to "u"))
        article.pageFinished()
        // On a loaded article, back asks to save a draft: yes saves and stays open, no closes.
        article.tap(R.id.back_img)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals("""flutterCallSave("{\"token\":\"t1\"}")""", article.js())
        assertFalse(article.isFinishing)
        article.tap(R.id.back_img)
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(article.isFinishing)
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        val editor = open(mapOf("url" to "u"))
        val picked = ArrayList<String?>()
        val chooser = shadowOf(editor.webView()).webChromeClient
        // Records the single URI the page is handed, or null when the pick is cancelled.
        val callback = ValueCallback<Array<Uri>?> { picked += it?.single()?.toString() }
        chooser.onShowFileChooser(editor.webView(), callback, null)
        val pick = shadowOf(editor).nextStartedActivityForResult.intent
        // The chooser's wrapped intent asks for images.
        assertEquals("image/*", pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://images/1")))
        chooser.onShowFileChooser(editor.webView(), callback, null)
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("content://images/1", null), picked)
    }

    @Test
    fun javaScriptChannelsReachTheEditor() {
        val editor = open(mapOf("url" to "u", "id" to 7))
        editor.post("Log", "hello")
        // The message names the function that receives the base info.
        editor.post("GetBaseInfo", "onInfo")
        assertEquals("onInfo($info)", editor.js())
        // PageBack asks about saving a draft, as the back button does; PageClose closes.
        editor.post("PageBack", null)
        assertEquals("文章未保存，是否保存为草稿？", shadowOf(dialog()).message)
        assertFalse(editor.isFinishing)
        editor.post("PageClose", null)
        assertTrue(editor.isFinishing)

        val other = open(mapOf("url" to "u"))
        dart.baseInfo = null
        other.post("GetBaseInfo", "onInfo")
        assertTrue(other.isFinishing)
    }

    @Test
    fun platformViewIsAWebViewThatLoadedItsUrl() {
        val main = launch()
        // The registry is expected to hold a weiersi_web_view factory once MainActivity is up;
        // view id 1 and the url go to it.
        val view = main.flutterEngine!!.platformViewsController.registry
            .createView("weiersi_web_view", main, 1, mapOf("url" to "https://example.test/v"))!!.getView()
        assertEquals("https://example.test/v", shadowOf(view as WebView).lastLoadedUrl)
    }
}
