/*
 * Plays Dart for the tests and calls MainActivity as Dart does, through the engine's handlers,
 * which answer within the call; each helper then idles the main looper so posted work is done
 * before a test checks.
 */
package com.fenverix.miaowenzhen_doctor

import android.net.Uri
import android.os.Looper
import io.flutter.embedding.engine.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A call on any other channel name finds no platform handler and gets notImplemented.
 */
const val CHANNEL = "com.szweieris.miaowenzhen_doctor.activity/MiaoWenZhenApp"

/** The Dart side as the tests play it: keeps each call that the app sends, and answers
 *  getNetBaseInfo with [baseInfo], or with an error when it is null. */
class Dart {
    val calls = ArrayList<MethodCall>()
    var baseInfo: Map<String, Any>? = mapOf("token" to "t1")

    init {
        // The handler map is static, so the newest Dart replaces any earlier one; make it before
        // launch to hear start-up calls.
        DartExecutor.dartHandlers[CHANNEL] = { call, result ->
            calls += call
            if (call.method == "getNetBaseInfo") baseInfo?.let { result?.success(it) } ?: result?.error("E", null, null)
        }
    }

    fun sent(method: String) = calls.filter { it.method == method }.map { it.arguments }
}

/** The app's answer to a call from Dart. */
class Reply : MethodChannel.Result {
    /**
     * Stays "no reply" while the app has not answered, as when it waits on a later result.
     */
    var value: Any? = "no reply"
    override fun success(result: Any?) { value = result }
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { value = "error $errorCode" }
    override fun notImplemented() { value = "not implemented" }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun app(): android.app.Application = RuntimeEnvironment.getApplication()

/** Starts MainActivity from the launcher intent, as Android does, with [uri] as the intent's data. */
fun launch(uri: String? = null): MainActivity {
    val intent = app().packageManager.getLaunchIntentForPackage(app().packageName)!!
    if (uri != null) intent.data = Uri.parse(uri)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
}

/** Calls the app channel as Dart does. */
fun MainActivity.call(method: String, arguments: Any? = null) = Reply().also {
    flutterEngine!!.dartExecutor.callPlatform(CHANNEL, MethodCall(method, arguments), it)
    idle()
}
