/*
 * Builds a FlutterWebView for each platform view Flutter requests. Creation arguments are decoded
 * with the standard message codec and passed on as a map, together with the shared messenger.
 */
package com.fenverix.miaowenzhen_doctor

import android.content.Context
import android.util.Log

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class WebViewPlatformViewFactory(private val messenger: BinaryMessenger): PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null arguments stay null.
        val creationParams = args as Map<String?, Any?>?
        Log.e("WebViewPlatformViewFactory", "create: $creationParams" )
        Log.e("WebViewPlatformViewFactory", "create: $context" + ",   main:" + MainActivity.shared)
        return FlutterWebView(context, messenger, creationParams)
    }
}
