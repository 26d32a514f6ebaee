// Stand-in for the file that the Flutter tool generates: this app has no pub plugins, so it registers none.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {}
}
