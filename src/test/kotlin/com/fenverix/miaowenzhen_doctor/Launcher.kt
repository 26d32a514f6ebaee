/*
 * Launches MainActivity once for a run by hand under Robolectric; the Dart handler goes in before
 * launch so calls made during start-up are printed too, and without -Dcall the run ends once the
 * activity is up.
 */
package com.fenverix.miaowenzhen_doctor

import io.flutter.embedding.engine.DartExecutor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app here (the README's start command): -Duri is the launch intent's data; -Dcall, with
 *  the string -Darg, is one call from Dart on the app channel. Prints what the app sends to Dart. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        DartExecutor.dartHandlers[CHANNEL] = { call, _ -> println("app -> Dart: ${call.method} ${call.arguments}") }
        // A null uri leaves the launcher intent without data.
        val activity = launch(System.getProperty("uri"))
        println("started ${activity.javaClass.name} in ${app().javaClass.name}")
        val method = System.getProperty("call") ?: return
        val arg = System.getProperty("arg")
        println("Dart -> app: $method $arg, reply: ${activity.call(method, arg).value}")
    }
}
