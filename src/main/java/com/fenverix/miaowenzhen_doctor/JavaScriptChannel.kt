/*
 * Receives postMessage calls from page JavaScript and acts on WebViewActivity according to the
 * channel name: it logs, goes back, closes the page or fetches base info.
 */
package com.fenverix.miaowenzhen_doctor

import android.util.Log
import android.webkit.JavascriptInterface

class JavaScriptChannel(private var name: String, internal var web: WebViewActivity) {
    private val TAG = "JavaScriptChannel"

    @JavascriptInterface
    fun postMessage(message: String?) {
        Log.e(TAG,"postMessage: $name")
        if (name == "Log") {
            Log.e(TAG,"jsLog: " + (message ?: ""))
        }
        if (name == "PageBack") {
            web.tryToPop()
        }
        if (name == "PageClose") {
            web.pop()
        }
        if (name == "GetBaseInfo") {
            web.getNetBaseInfo({
                web.pop()
            }) {value ->
                val newMessage = (message ?: "") + "($value)"
                Log.e(TAG,"postMessage: $newMessage")
                web.evaluateJavascript(newMessage)
            }
        }
    }
}
