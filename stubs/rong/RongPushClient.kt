// Stand-in for RongCloud's push client: it keeps the push config (the vendor channels don't run here).
package io.rong.push

import io.rong.push.pushconfig.PushConfig

/** The channel that a push came through; only Rong's own runs here. */
enum class PushType { RONG }

object RongPushClient {
    var config: PushConfig? = null
        private set

    fun setPushConfig(pushConfig: PushConfig) {
        config = pushConfig
    }
}
