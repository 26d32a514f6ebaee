// Stand-in for the Flutter engine: no Dart VM runs here. The messenger passes MethodCall objects
// between the platform handlers (by channel name) and the Dart side's handlers in DartExecutor.dartHandlers.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val platformViewsController = PlatformViewsController()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))
}

class DartExecutor : BinaryMessenger {
    private val platformHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val binaryMessenger: BinaryMessenger get() = this

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) platformHandlers.remove(channel) else platformHandlers[channel] = handler
    }

    override fun send(channel: String, call: MethodCall, callback: MethodChannel.Result?) {
        val dart = dartHandlers[channel]
        // Dart's handler runs and answers within this call, where in Flutter the reply comes back
        // later on the main thread.
        if (dart == null) callback?.notImplemented() else dart(call, callback)
    }

    /** What a Dart MethodChannel does: calls the platform handler of [channel]. */
    fun callPlatform(channel: String, call: MethodCall, result: MethodChannel.Result) {
        platformHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }

    companion object {
        /** The Dart app's handlers by channel name; set before an engine starts to hear its start-up calls. */
        val dartHandlers = HashMap<String, (MethodCall, MethodChannel.Result?) -> Unit>()
    }
}

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = ArrayList<FlutterPlugin>()

    /**
     * Flutter's registry skips a plugin class that was already added and attaches a late
     * ActivityAware plugin to the current activity; this one does neither.
     */
    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
    }

    fun attachToActivity(activity: Activity) {
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(ActivityPluginBinding(activity)) }
    }

    fun detachAll() {
        plugins.forEach {
            (it as? ActivityAware)?.onDetachedFromActivity()
            it.onDetachedFromEngine(binding)
        }
        plugins.clear()
    }
}

class PlatformViewsController {
    val registry = PlatformViewRegistry()
}
