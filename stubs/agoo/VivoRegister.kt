// Stand-in for UMeng's vivo push channel: that vendor's push service is not on this machine, so
// registering with it does nothing.
package org.android.agoo.vivo

import android.content.Context

object VivoRegister {
    fun register(context: Context?) {}
}
