/*
 * Holds helpers shared by the Robolectric tests: polling the main looper until a condition holds,
 * and pressing a button of the dialog on screen.
 */
package dev.dorvevel.cambium

import android.app.AlertDialog
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [done] holds; the signer's replies arrive on other threads. */
fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
    // The loop checks 20 times a second, 50 ms apart, so the default of 20 seconds gives 400
    // rounds.
    repeat(seconds * 20) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(50)
    }
    // One last check here lets a condition that became true during the final sleep still pass.
    assertTrue("condition not met in $seconds s", done())
}

/** Presses a button of the dialog on screen. */
fun pressDialogButton(which: Int) {
    ShadowLooper.idleMainLooper()
    // The dialog is treated as an AppCompat dialog first, and as the platform AlertDialog
    // otherwise.
    val dialog = ShadowDialog.getLatestDialog()
    (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(which)?.performClick()
        ?: (dialog as AlertDialog).getButton(which).performClick()
    ShadowLooper.idleMainLooper()
}
