/*
 * Tests enrolling a board for unlock, starting from a pairing row in MainActivity. The enrol
 * screen takes a scanned invite and waits for the board's hand-off over the relay. It shows words
 * and a check code, then keeps the secret only after a credential prompt returns OK. Helper
 * extensions answer whichever activity the enrol screen last started for a result, whether the
 * scanner or the prompt. Invites that are expired or have no usable relay are refused at once. A
 * tampered hand-off is ignored, and a second valid hand-off is treated as a conflict that keeps
 * nothing.
 */
package dev.dorvevel.cambium

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.view.View
import dev.dorvevel.cambium.databinding.ItemPairingBinding
import dev.dorvevel.cambium.databinding.ItemUnlockBoardBinding
import dev.dorvevel.cambium.pairing.BunkerUri
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.stubs.StandInBoard
import dev.dorvevel.cambium.stubs.StandInKeyStore
import dev.dorvevel.cambium.stubs.StandInRelay
import dev.dorvevel.cambium.unlock.UnlockStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UnlockEnrolActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val relay = StandInRelay()
    private val board = StandInBoard(relay).start()
    private val main = run {
        StandInKeyStore.install()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        PairingStore(app).addPairing(BunkerUri("ab".repeat(32), listOf(relay.localhostUrl), null), "Desk board")
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        board.stop()
        relay.stop()
    }

    private fun pairingRow() = ItemPairingBinding.bind(main.binding.pairingsListContainer.getChildAt(0))

    /**
     * The launching intent is returned with the enrol activity because it is later needed to hand
     * the result back to main.
     */
    private fun openEnrol(): Pair<UnlockEnrolActivity, Intent> {
        pairingRow().pairingUnlockButton.performClick()
        val started = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(UnlockEnrolActivity::class.java, started).setup().get() to started
    }

    /**
     * The enrol screen's latest result-expecting start is answered, after idling so that start has
     * happened.
     */
    private fun UnlockEnrolActivity.answer(data: Intent?, result: Int = Activity.RESULT_OK) {
        ShadowLooper.idleMainLooper()
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, result, data)
    }

    private fun UnlockEnrolActivity.scan(invite: String) {
        binding.enrolScanButton.performClick()
        answer(Intent().putExtra("SCAN_RESULT", invite))
    }

    private fun UnlockEnrolActivity.status() = binding.enrolStatus.text.toString()

    @Test
    fun `a scanned invite ends, once the user confirms, with the board's secret kept and listed`() {
        // Before any enrolment, the pairing button shows the first-setup text.
        assertEquals(main.getString(R.string.unlock_setup_button), pairingRow().pairingUnlockButton.text.toString())
        val (enrol, started) = openEnrol()
        enrol.scan(board.inviteUri)
        // The hand-off arrives over the relay, so the test polls until the confirm button shows.
        waitUntil { enrol.binding.enrolConfirmButton.visibility == View.VISIBLE }
        assertEquals(enrol.getString(R.string.enrol_received), enrol.status())
        // The words and check code shown must match the board's own, for the user to compare.
        assertEquals(board.words, enrol.binding.enrolWords.text.toString())
        assertEquals(board.checkCode, enrol.binding.enrolCheckCode.text.toString())

        enrol.binding.enrolConfirmButton.performClick()
        // Confirming starts the credential prompt, and an OK answer with no data lets the secret
        // be kept.
        enrol.answer(null)
        waitUntil { board.confirmed }
        val kept = UnlockStore(app).enrolments().single()
        assertEquals(board.keys.publicKey().toHex(), kept.boardPubkeyHex)
        assertTrue(kept.secretAlias in StandInKeyStore.keys)
        assertEquals(enrol.getString(R.string.enrol_finished), enrol.status())

        enrol.binding.enrolDoneButton.performClick()
        // The enrol screen's result is delivered to main by hand, which redraws the board list and
        // the button text.
        shadowOf(main).receiveResult(started, shadowOf(enrol).resultCode, null)
        val row = ItemUnlockBoardBinding.bind(main.binding.unlockBoardsContainer.getChildAt(0))
        assertEquals("Desk board", row.boardLabelValue.text.toString())
        assertEquals(main.getString(R.string.unlock_setup_again_button), pairingRow().pairingUnlockButton.text.toString())
    }

    @Test
    fun `expired, relay-less, tampered and conflicting hand-offs keep nothing`() {
        val (enrol, _) = openEnrol()
        // An exp of 1000 is already past, so the invite is refused as timed out.
        enrol.scan("unlock-invite://abc?exp=1000&relay=ws%3A%2F%2Flocalhost%3A1")
        assertEquals(enrol.getString(R.string.enrol_timed_out), enrol.status())
        // The only relay given is an https URL, so the invite is refused for having no usable
        // relays.
        enrol.scan("unlock-invite://abc?exp=99999999999&relay=https%3A%2F%2Frelay.example")
        assertEquals(enrol.getString(R.string.enrol_no_relays), enrol.status())

        // The tampered hand-off is dropped, so the next one counts as the first.
        board.tamperNext = true
        enrol.scan(board.inviteUri)
        // Exactly one hand-off, the tampered one, has been sent before the clean one below.
        waitUntil { board.handOffs == 1 }
        runBlocking { board.handOff() }
        waitUntil { enrol.binding.enrolConfirmButton.visibility == View.VISIBLE }
        assertEquals(board.words, enrol.binding.enrolWords.text.toString())

        // Another hand-off after one was accepted ends in the conflict status, hides confirm and
        // stores nothing.
        runBlocking { board.handOff() }
        waitUntil { enrol.status() == enrol.getString(R.string.enrol_conflict) }
        assertEquals(View.GONE, enrol.binding.enrolConfirmButton.visibility)
        assertTrue(UnlockStore(app).enrolments().isEmpty())
    }
}
