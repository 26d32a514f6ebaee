// Stand-in for RongCloud's push receiver: it turns the push service's two broadcasts (arrived,
// clicked) into the two callbacks, with a PushNotificationMessage made from the extras.
package io.rong.push.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.rong.push.PushType

class PushNotificationMessage(val targetId: String?) {
    override fun toString() = "PushNotificationMessage(targetId=$targetId)"
}

abstract class PushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val message = PushNotificationMessage(intent.getStringExtra(EXTRA_TARGET_ID))
        // The callbacks' Boolean answers are ignored here, where RongCloud's receiver falls back
        // to its own default handling when one returns false.
        when (intent.action) {
            ACTION_ARRIVED -> onNotificationMessageArrived(context, PushType.RONG, message)
            ACTION_CLICKED -> onNotificationMessageClicked(context, PushType.RONG, message)
        }
    }

    abstract fun onNotificationMessageArrived(context: Context?, pushType: PushType?, message: PushNotificationMessage?): Boolean
    abstract fun onNotificationMessageClicked(context: Context?, pushType: PushType?, message: PushNotificationMessage?): Boolean

    companion object {
        const val ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED"
        const val ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED"
        const val EXTRA_TARGET_ID = "targetId"
    }
}
