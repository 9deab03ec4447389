package dev.dorvevel.cambium

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import dev.dorvevel.cambium.databinding.ItemPairingBinding
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.stubs.StandInRelay
import dev.dorvevel.cambium.stubs.StandInSigner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val relay = StandInRelay()
    /**
     * JUnit builds a new test instance per test, so each test gets its own started relay, signer
     * and activity.
     */
    private val signer = StandInSigner(relay).start()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * This store reads the same saved pairings the activity writes.
     */
    private val store = PairingStore(activity)

    @After
    fun stop() {
        signer.stop()
        relay.stop()
    }

    private fun pairByLink(link: String, label: String = "Desk board") {
        activity.binding.bunkerInput.setText(link)
        activity.binding.labelInput.setText(label)
        activity.binding.pairButton.performClick()
    }

    /**
     * Only the first pairing row is read, since each test has at most one pairing.
     */
    private fun row() = ItemPairingBinding.bind(activity.binding.pairingsListContainer.getChildAt(0))

    @Test
    fun `pasting a bunker link pairs the signer, and its row tests the connection and unpairs all`() {
        pairByLink(signer.bunkerUri)
        // The pairing is stored and its row is drawn only after the handshake, which completes off
        // the main thread.
        waitUntil { store.pairings().isNotEmpty() && activity.binding.pairingsListContainer.childCount == 1 }
        assertEquals("Desk board", row().pairingLabelValue.text.toString())
        assertTrue(row().pairingHealthValue.text.startsWith(activity.getString(R.string.connection_answered)))
        assertEquals(View.VISIBLE, activity.binding.pairedSection.visibility)

        row().pairingTestButton.performClick()
        waitUntil { "ping" in signer.requests }
        // On the next reconnect the signer answers with this relay list, and the row then reports
        // the update as applied.
        signer.switchRelaysTo = listOf("wss://relay.example")
        row().pairingReconnectButton.performClick()
        val updated = activity.getString(R.string.relay_update_applied)
        waitUntil { row().pairingHealthValue.text.contains(updated) }

        activity.binding.unpairAllButton.performClick()
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(store.pairings().isEmpty())
        assertEquals(View.GONE, activity.binding.pairedSection.visibility)

        // Paired again, the signer's row starts without the earlier relay update.
        pairByLink(signer.bunkerUri)
        waitUntil { activity.binding.pairingsListContainer.childCount == 1 }
        assertFalse(row().pairingHealthValue.text.contains(updated))
    }

    @Test
    fun `a scanned code is rejected with its reason or accepted and paired`() {
        // Camera permission is granted so the scan button starts the scanner without asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        fun scan(contents: String) {
            activity.binding.scanButton.performClick()
            ShadowLooper.idleMainLooper()
            val started = shadowOf(activity).nextStartedActivityForResult
            // The scanner is answered with the given contents under the SCAN_RESULT extra.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contents))
        }
        // This code is not a valid key, so it is rejected and nothing is stored.
        scan("bunker://not-a-key")
        assertEquals(View.VISIBLE, activity.binding.pairingError.visibility)
        assertTrue(store.pairings().isEmpty())

        scan(signer.bunkerUri)
        waitUntil { store.pairings().isNotEmpty() }
        assertEquals(signer.pubkeyHex, store.pairings().single().signerPubkeyHex)
    }

    @Test
    fun `an invalid link or a refused handshake shows the error and stores nothing`() {
        // "abc" is not a valid key, so the error shows at once without any wait.
        pairByLink("bunker://abc?relay=wss://relay.example")
        assertEquals(View.VISIBLE, activity.binding.pairingError.visibility)

        activity.binding.pairingError.visibility = View.GONE
        // Only the secret is changed, so the link parses but the signer refuses the handshake. The
        // pair button is enabled again afterwards.
        pairByLink(signer.bunkerUri.replace("secret=${signer.secret}", "secret=wrong"))
        waitUntil { activity.binding.pairingError.visibility == View.VISIBLE }
        assertTrue(activity.binding.pairButton.isEnabled)
        assertTrue(store.pairings().isEmpty())
    }
}
