// Stand-in for the Flutter embedding's FlutterApplication (the engine is not available here).
package io.flutter.app

/**
 * Adds nothing to Application here, where Flutter's class starts loading the engine in onCreate.
 */
open class FlutterApplication : android.app.Application()
