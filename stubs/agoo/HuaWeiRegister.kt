// Stand-in for UMeng's HuaWei push channel: that vendor's push service is not on this machine, so
// registering with it does nothing.
package org.android.agoo.huawei

import android.content.Context

object HuaWeiRegister {
    fun register(context: Context?) {}
}
