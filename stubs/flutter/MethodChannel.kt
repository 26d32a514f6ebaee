// Stand-in for Flutter's method channels: calls pass as MethodCall objects, not encoded bytes.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)
    fun send(channel: String, call: MethodCall, callback: MethodChannel.Result?)
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

    /**
     * Arguments pass as the same object of any type, where Flutter's codec sends a copy and
     * rejects types it cannot encode.
     */
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) =
        messenger.send(name, MethodCall(method, arguments), callback)
}

class StandardMessageCodec private constructor() {
    companion object {
        val INSTANCE = StandardMessageCodec()
    }
}
