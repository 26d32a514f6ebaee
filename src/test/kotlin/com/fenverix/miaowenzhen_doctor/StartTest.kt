/*
 * Checks that an invite link in the launch intent reaches Dart at start as sourceType and source,
 * while a share link sends nothing.
 */
package com.fenverix.miaowenzhen_doctor

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun inviteLinkReachesDartAtStart() {
        val dart = Dart()
        launch("miaowenzhen://open?type=invite&code=A7")
        assertEquals(listOf(mapOf("sourceType" to "invite", "source" to "A7")), dart.sent("didGetUriInfo"))
        launch("miaowenzhen://open?type=share&code=A8")
        assertEquals(1, dart.sent("didGetUriInfo").size)
    }
}
