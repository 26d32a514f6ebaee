// Stand-in for UMeng's Xiaomi push channel: that vendor's push service is not on this machine, so
// registering with it does nothing.
package org.android.agoo.xiaomi

import android.content.Context

object MiPushRegistar {
    fun register(context: Context?, appId: String, appKey: String) {}
}
