// Stand-in for RongCloud's push client: it keeps the push config (the vendor channels don't run here).
package io.rong.push

import io.rong.push.pushconfig.PushConfig

enum class PushType { RONG, XIAOMI, HUAWEI }

object RongPushClient {
    var config: PushConfig? = null
        private set

    fun setPushConfig(pushConfig: PushConfig) {
        config = pushConfig
    }
}
