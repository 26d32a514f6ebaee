/*
 * Checks three calls from Dart: hasInstall answers from the package manager, gotoUpdate opens the
 * Tencent store's link page when that store is installed and otherwise a browser chooser for the
 * URL, and moveToTask sends the task to the back.
 */
package com.fenverix.miaowenzhen_doctor

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * Adds a bare package to Robolectric's package manager, so the app's lookups find it.
     */
    private fun install(name: String) = shadowOf(app().packageManager).installPackage(
        PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } })

    @Test
    fun hasInstallAnswersWhetherThePackageIsInstalled() {
        val activity = launch()
        install("com.example.notes")
        assertEquals(true, activity.call("hasInstall", "com.example.notes").value)
        assertEquals(false, activity.call("hasInstall", "com.example.missing").value)
        // An empty name counts as not installed.
        assertEquals(false, activity.call("hasInstall", "").value)
    }

    @Test
    fun gotoUpdateOpensTheQqStoreElseABrowserChooser() {
        val activity = launch()
        activity.call("gotoUpdate", "")
        // An empty URL with no store installed starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.call("gotoUpdate", "https://example.test/app")
        val chooser = shadowOf(activity).nextStartedActivity
        // With no store installed, the URL goes to a chooser with this title that wraps a view of
        // it.
        assertEquals("请选择浏览器", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals("https://example.test/app", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)

        install("com.tencent.android.qqdownloader")
        activity.call("gotoUpdate", "https://example.test/app")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity"), store.component)
        // The store gets a market link to the app's own package id, not the URL passed in.
        assertEquals("market://details?id=com.fenverix.miaowenzhen_doctor", store.dataString)
    }

    @Test
    fun moveToTaskMovesTheTaskBack() {
        val activity = launch()
        assertEquals(true, activity.call("moveToTask").value)
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }
}
