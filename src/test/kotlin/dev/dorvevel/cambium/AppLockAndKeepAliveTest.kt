/*
 * Checks two MainActivity settings under Robolectric. The app lock hides the content until a
 * confirm-credential prompt returns OK, then stays open for new launches within a grace window.
 * Keep-alive starts and stops a foreground service and asks for the notification permission. Each
 * launch() builds a new activity, so the lock and grace state are read again on every call.
 */
package dev.dorvevel.cambium

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.view.View
import dev.dorvevel.cambium.applock.AppLockGate
import dev.dorvevel.cambium.keepalive.KeepAliveService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppLockAndKeepAliveTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun `the lock hides the content until the device credential succeeds, then not again within the grace window`() {
        // The lock toggle stays disabled until the shadow keyguard reports a secure device.
        assertFalse(launch().binding.appLockToggle.isEnabled)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // The static last-authentication time is cleared, so no grace window left by another test
        // skips the lock.
        AppLockGate.lastAuthenticatedAtMillis = null
        // Switching the lock on in one activity makes the next launch start locked.
        launch().binding.appLockToggle.isChecked = true

        val activity = launch()
        assertEquals(View.VISIBLE, activity.binding.lockedSection.visibility)
        assertEquals(View.GONE, activity.binding.contentSection.visibility)
        fun answerPrompt(resultCode: Int) {
            activity.binding.unlockButton.performClick()
            ShadowLooper.idleMainLooper()
            val prompt = shadowOf(activity).nextStartedActivityForResult
            // The unlock button must start the system's confirm-device-credential action.
            assertEquals(KeyguardManager::class.java.getField("ACTION_CONFIRM_DEVICE_CREDENTIAL").get(null), prompt.intent.action)
            shadowOf(activity).receiveResult(prompt.intent, resultCode, null)
        }
        // A cancelled prompt leaves the content hidden.
        answerPrompt(Activity.RESULT_CANCELED)
        assertEquals(View.VISIBLE, activity.binding.lockedSection.visibility)
        answerPrompt(Activity.RESULT_OK)
        assertEquals(View.VISIBLE, activity.binding.contentSection.visibility)

        // A fresh launch right after success shows the content at once, because it falls inside
        // the grace window.
        assertEquals(View.VISIBLE, launch().binding.contentSection.visibility)
    }

    @Test
    fun `keep-alive runs a foreground service while on, and a refused notification permission shows the hint`() {
        val activity = launch()
        activity.binding.keepAliveToggle.isChecked = true
        val started = shadowOf(app).nextStartedService
        assertEquals(KeepAliveService::class.java.name, started.component!!.className)
        // The started service is driven by hand through its lifecycle, and its start command must
        // post a foreground notification.
        val controller = Robolectric.buildService(KeepAliveService::class.java, started).create().startCommand(0, 1)
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        controller.destroy()

        val request = shadowOf(activity).lastRequestedPermission
        // Turning keep-alive on also requested POST_NOTIFICATIONS; denying it below makes the hint
        // appear.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(View.VISIBLE, activity.binding.notificationHint.visibility)

        activity.binding.keepAliveToggle.isChecked = false
        // Switching keep-alive off stops the same service.
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
