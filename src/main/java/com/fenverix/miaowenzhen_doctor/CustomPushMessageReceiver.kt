/*
 * Handles taps on chat push notifications. A non-empty targetId opens the chat through MyAppPlugin
 * when one exists. Otherwise it launches MainActivity with targetId in its extras, and
 * MainActivity reads it after chat login succeeds. Arriving notifications are only logged.
 */
package com.fenverix.miaowenzhen_doctor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import io.rong.push.PushType
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage

class CustomPushMessageReceiver: PushMessageReceiver() {
    override fun onNotificationMessageClicked(context: Context?, pushType: PushType?, message: PushNotificationMessage?): Boolean {
        val targetId = message?.targetId ?: ""
        Log.e("RongIM","onNotificationMessageClicked:" + targetId + " ")
        if (targetId.length > 0) {
            if (MyAppPlugin.shared != null) {
                MyAppPlugin.shared?.gotoChat(targetId)
            } else {
                if (context != null) {
                    val intent = Intent(context,MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("targetId",targetId)
                    intent.putExtras(bundle)
                    // Starting an activity from a context that is not an activity requires a new
                    // task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
        }
        return true
    }

    override fun onNotificationMessageArrived(context: Context?, pushType: PushType?, message: PushNotificationMessage?): Boolean {
        Log.e("RongIM","onNotificationMessageArrived:  " + message)
        return true
    }

}
