/*
 * Wraps an Android WebView as a Flutter platform view that loads the "url" creation parameter
 * once, at construction. Its method channel answers every call with notImplemented.
 */
package com.fenverix.miaowenzhen_doctor

import android.content.Context
import android.webkit.WebView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FlutterWebView(context: Context?, messenger: BinaryMessenger, params: Map<String?, Any?>?) : PlatformView, MethodChannel.MethodCallHandler{
  private val webView: WebView?
  // 与Flutter 交互事件的地方
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    result.notImplemented()
  }

  override fun getView(): WebView? {
    return webView
  }

  override fun dispose() {
  }

  init {
    // Prefer the running activity as the WebView's context
    val viewContext = MainActivity.shared ?: context
    // Without any context the view stays null, and getView then returns null.
    webView = if (viewContext == null) null else WebView(viewContext)
    MethodChannel(messenger, "com.fenverix_doctor_webview").setMethodCallHandler(this)
    // A missing or non-string url becomes an empty string, which is still passed to loadUrl.
    val path = params?.get("url") as? String ?: ""
    webView?.loadUrl(path)
  }
}
