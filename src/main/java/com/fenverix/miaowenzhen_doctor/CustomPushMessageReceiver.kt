package com.fenverix.miaowenzhen_doctor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import io.rong.push.PushType
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage

class CustomPushMessageReceiver: PushMessageReceiver() {
    override fun onNotificationMessageClicked(p0: Context?, p1: PushType?, p2: PushNotificationMessage?): Boolean {
        val targetId = p2?.targetId ?: ""
        Log.e("RongIM","onNotificationMessageClicked:" + targetId + " ")
        if (targetId.length > 0) {
            if (MyAppPlugin.shared != null) {
                MyAppPlugin.shared?.gotoChat(targetId)
            } else {
                if (p0 != null) {
                    val intent = Intent(p0,MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("targetId",targetId)
                    intent.putExtras(bundle)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    p0.startActivity(intent)
                }
            }
        }
        return true
    }

    override fun onNotificationMessageArrived(p0: Context?, p1: PushType?, p2: PushNotificationMessage?): Boolean {
        Log.e("RongIM","onNotificationMessageClicked:  " + p2)
        return true
    }

}
