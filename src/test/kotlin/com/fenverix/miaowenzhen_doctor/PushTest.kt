/*
 * Checks the push paths between MainActivity and Dart: UMeng registration, the device token,
 * notification clicks, push on and off and the user alias through PushAgent, and RongCloud chat
 * notifications, which come in as broadcasts. The Dart recorder is a field, made before start()
 * launches, so it hears start-up calls too.
 */
package com.fenverix.miaowenzhen_doctor

import android.content.Intent
import android.net.ConnectivityManager
import com.umeng.message.PushAgent
import com.umeng.message.UMessage
import io.rong.push.notification.PushMessageReceiver.Companion.ACTION_ARRIVED
import io.rong.push.notification.PushMessageReceiver.Companion.ACTION_CLICKED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val dart = Dart()
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = launch()
    }

    /**
     * The alias test expects null here until Dart has called initum.
     */
    private fun agent() = Application.shared!!.getPushAgent()

    /** A Rong push broadcast, as the push service sends it. */
    private fun rong(action: String, targetId: String) {
        // Goes only to this app's package; idle() runs the queued delivery before the test checks.
        app().sendBroadcast(Intent(action).setPackage(app().packageName).putExtra("targetId", targetId))
        idle()
    }

    @Test
    fun initumSendsTheSameDeviceTokenEachTime() {
        activity.call("initum")
        activity.call("initum")
        val tokens = dart.sent("didGetDeviceToken")
        assertEquals(2, tokens.size)
        // PushAgent keeps the token in shared preferences, so the second registration returns the
        // first.
        assertEquals(tokens[0], tokens[1])
        assertNotEquals("", tokens[0])
    }

    @Test
    fun failedRegistrationSendsAnEmptyToken() {
        // No active network makes register fail; Dart must still hear, with an empty token.
        shadowOf(app().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.call("initum")
        assertEquals(listOf(""), dart.sent("didGetDeviceToken"))
    }

    @Test
    fun notificationClickSendsItsExtras() {
        activity.call("initum")
        // Taps a notification as the push service would; the handler set by initum must pass the
        // extras to Dart.
        agent()!!.clickHandler!!.handleMessage(app(), UMessage(mapOf("orderId" to "9")))
        idle()
        assertEquals(listOf(mapOf("orderId" to "9")), dart.sent("didClickPushInfo"))
    }

    @Test
    fun pushTurnsOffAndOn() {
        activity.call("setDisEnablePush")
        assertFalse(PushAgent.getInstance(app()).isPushEnabled)
        activity.call("setEnablePush")
        assertTrue(PushAgent.getInstance(app()).isPushEnabled)
    }

    @Test
    fun userIdBecomesTheAliasOnceThePushAgentIsThere() {
        activity.call("didGetUserId", "u1")
        assertNull(agent())
        activity.call("initum")
        activity.call("didGetUserId", "")
        assertTrue(agent()!!.aliases.isEmpty())
        activity.call("didGetUserId", "u1")
        assertEquals(mapOf("MIAOWENZHEN_DOCTOR" to "u1"), agent()!!.aliases)
    }

    @Test
    fun chatNotificationClickGoesToChat() {
        // The arrival and the click with an empty target must not open a chat.
        rong(ACTION_ARRIVED, "t1")
        rong(ACTION_CLICKED, "")
        rong(ACTION_CLICKED, "t1")
        assertEquals(listOf("t1"), dart.sent("gotoChat"))
    }

    @Test
    fun chatClickWithNoPluginOpensTheAppThenGoesToChatOnce() {
        MyAppPlugin.shared = null
        rong(ACTION_CLICKED, "t2")
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        val chat = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The target waits for Rong login and reaches Dart only once, though login succeeds twice.
        chat.call("didRongLoginSuccess")
        chat.call("didRongLoginSuccess")
        assertEquals(listOf("t2"), dart.sent("gotoChat"))
    }
}
