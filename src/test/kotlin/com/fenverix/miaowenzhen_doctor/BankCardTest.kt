/*
 * Drives a bank card scan from Dart's call to its reply. The call first asks for the camera
 * permission, and granting it starts the Baidu camera screen for a bank card. The picture found at
 * that screen's output path comes back to Dart as number, bank name and card type, and a later
 * scan with no picture there replies null.
 */
package com.fenverix.miaowenzhen_doctor

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.baidu.ocr.ui.camera.CameraActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BankCardTest {
    @Test
    fun scanAsksForTheCameraThenReadsTheCard() {
        val activity = launch()
        // Nothing answers yet; the Reply is kept and read only after the camera result arrives.
        val reply = activity.call("showBankCardScanActivity")
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(MainActivity.PERMISSIONS_REQUEST_CAMERA, asked.requestCode)

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertEquals("bankCard", camera.getStringExtra("contentType"))
        val picture = File(camera.getStringExtra("outputFilePath")!!)
        // CameraActivity saves no picture here, so the test writes the card image to the path the
        // app asked for.
        javaClass.getResourceAsStream("/card.png")!!.use { input -> picture.outputStream().use { input.copyTo(it) } }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        assertEquals(mapOf("bankCardNumber" to "6225881234567890", "bankName" to "CHINA MERCHANTS BANK", "bankCardType" to 1), reply.value)

        picture.delete()
        val again = activity.call("showBankCardScanActivity")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertNull(again.value)
    }
}
