package dev.dorvevel.cambium

import android.app.Activity
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import dev.dorvevel.cambium.databinding.ItemUnlockBoardBinding
import dev.dorvevel.cambium.stubs.StandInBoard
import dev.dorvevel.cambium.stubs.StandInKeyStore
import dev.dorvevel.cambium.stubs.StandInRelay
import dev.dorvevel.cambium.unlock.UnlockCoordinator
import dev.dorvevel.cambium.unlock.UnlockEnrolment
import dev.dorvevel.cambium.unlock.UnlockStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import rust.nostr.sdk.Keys

@RunWith(RobolectricTestRunner::class)
class UnlockActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow keyguard lets the test switch the device between secure and insecure.
     */
    private val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
    private val relay = StandInRelay()
    private val board = StandInBoard(relay).start()
    /**
     * This runs before MainActivity is built, so the activity starts with one enrolment and
     * listens for this board.
     */
    private val main = run {
        // What an enrolment with the stand-in board leaves behind.
        StandInKeyStore.install()
        // The board is given the public half of the enrolment key generated here.
        val keys = Keys.generate().also { board.enrolmentKey = it.publicKey() }
        // This is a 64-hex pairing key; "unlock-" plus it is the alias that links the enrolment to
        // its kept key.
        val pairing = "ab".repeat(32)
        UnlockStore(app).run {
            // The board's own slot secret is sealed, so the board can recognise the answer.
            val sealed = keep("unlock-$pairing", board.slotSecretHex.hexToBytesOrNull()!!)
            save(
                UnlockEnrolment(
                    pairing, "Desk board", board.keys.publicKey().toHex(), listOf(relay.localhostUrl), board.slotId,
                    keys.secretKey().toHex(), "unlock-$pairing", sealed, System.currentTimeMillis(),
                ),
            )
        }
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        board.stop()
        relay.stop()
    }

    private fun boardRow() = ItemUnlockBoardBinding.bind(main.binding.unlockBoardsContainer.getChildAt(0))

    @Test
    fun `a board's request shows on its row and as a notification, and only the proved credential answers it`() {
        // The test waits until UnlockCoordinator is listening before the board asks.
        waitUntil { UnlockCoordinator.listening.value }
        runBlocking { board.askUnlock("home") }
        waitUntil { boardRow().boardStatusValue.text == main.getString(R.string.unlock_board_asking) }
        // Exactly one notification is posted, and its text names the board's label.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.unlock_notification_text, "Desk board"), notification.extras.getString(Notification.EXTRA_TEXT))

        // The notification's content intent is what opens the unlock screen.
        val unlock = Robolectric.buildActivity(UnlockActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val unknown = unlock.getString(R.string.unlock_unknown_network)
        // No network name is known here, so the context line uses the unknown-network text.
        assertEquals(unlock.getString(R.string.unlock_context_line, "Desk board", unknown), unlock.binding.unlockContext.text.toString())
        keyguard.setIsDeviceSecure(false)
        unlock.binding.unlockConfirmButton.performClick()
        // With no secure lock screen, confirming starts no credential prompt.
        assertNull(shadowOf(unlock).nextStartedActivityForResult)
        keyguard.setIsDeviceSecure(true)
        fun confirm(result: Int) {
            unlock.binding.unlockConfirmButton.performClick()
            ShadowLooper.idleMainLooper()
            shadowOf(unlock).receiveResult(shadowOf(unlock).nextStartedActivityForResult.intent, result, null)
        }
        // A cancelled prompt sends nothing, so the board still counts only one answer after the OK
        // below.
        confirm(Activity.RESULT_CANCELED)
        confirm(Activity.RESULT_OK)
        // The request list empties once the board has been answered.
        waitUntil { board.unlocked && UnlockCoordinator.requests.value.isEmpty() }
        assertEquals(1, board.answers)
        assertEquals(unlock.getString(R.string.unlock_sent), unlock.binding.unlockStatus.text.toString())
    }

    @Test
    fun `forgetting a board removes its row, kept secret and pending notification and stops listening for it`() {
        waitUntil { UnlockCoordinator.listening.value }
        runBlocking { board.askUnlock("home") }
        waitUntil { UnlockCoordinator.requests.value.isNotEmpty() }
        boardRow().boardForgetButton.performClick()
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, main.binding.unlockBoardsContainer.childCount)
        assertTrue(UnlockStore(app).enrolments().isEmpty() && StandInKeyStore.keys.isEmpty())
        // The toast is polled for instead of checked once.
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.unlock_board_forgotten) }
        assertTrue(!UnlockCoordinator.listening.value && UnlockCoordinator.requests.value.isEmpty())
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
