// Stand-in for Flutter's platform views: the registry keeps factories by id and creates a view as
// the engine does when Dart asks for one.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View?
    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null

    fun createView(viewTypeId: String, context: Context, viewId: Int, args: Any?): PlatformView? =
        factories[viewTypeId]?.create(context, viewId, args)
}
