// Stand-in for RongCloud's push config and its builder.
package io.rong.push.pushconfig

class PushConfig(val miAppId: String?, val miAppKey: String?, val hwPushEnabled: Boolean) {
    class Builder {
        private var miAppId: String? = null
        private var miAppKey: String? = null
        private var hwPushEnabled = false

        fun enableMiPush(appId: String, appKey: String) = apply { miAppId = appId; miAppKey = appKey }
        fun enableHWPush(enable: Boolean) = apply { hwPushEnabled = enable }
        fun build() = PushConfig(miAppId, miAppKey, hwPushEnabled)
    }
}
