// Stand-in for UMeng's Meizu push channel: that vendor's push service is not on this machine, so
// registering with it does nothing.
package org.android.agoo.mezu

import android.content.Context

object MeizuRegister {
    fun register(context: Context?, appId: String, appKey: String) {}
}
