/*
 * Exercises the connected-apps list in MainActivity. The test stores two app permissions for one
 * pairing, one before launch and one while the screen is paused. It checks that the rows show
 * state, identity label and detail text. It then drives the edit dialogs to make the grant
 * unlimited in time and to add an allowed method, and finally forgets both apps. The edits go
 * through chained AlertDialogs picked by list position and checkbox index, so those positions
 * follow the dialogs' order.
 */
package dev.dorvevel.cambium

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.checkbox.MaterialCheckBox
import dev.dorvevel.cambium.databinding.ItemConnectedAppBinding
import dev.dorvevel.cambium.pairing.AppPermission
import dev.dorvevel.cambium.pairing.AppPermissionState
import dev.dorvevel.cambium.pairing.BunkerUri
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.pairing.PermissionScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConnectedAppsTest {
    private val store = PairingStore(RuntimeEnvironment.getApplication())

    /**
     * The looper is idled before the click so the latest dialog is showing, and again after so its
     * click handler and any next dialog have run.
     */
    private fun pickItem(position: Int) {
        ShadowLooper.idleMainLooper()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(position)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Collects checkboxes depth-first in layout order, so index 3 means the fourth box in the
     * dialog's view tree.
     */
    private fun View.checkBoxes(): List<MaterialCheckBox> = when (this) {
        is MaterialCheckBox -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).checkBoxes() }
        else -> emptyList()
    }

    @Test
    fun `remembered apps are listed and can be edited and forgotten`() {
        val board = store.addPairing(BunkerUri("a".repeat(64), listOf("wss://relay.example"), null), "Desk board")
        // The expiry is one hour ahead, so the row's detail starts with "Until ".
        val expiry = System.currentTimeMillis() + 3_600_000
        store.setPermission(
            "com.example.notes",
            AppPermission(AppPermissionState.APPROVED, board.signerPubkeyHex, expiry, PermissionScope(setOf("sign_event"), setOf(1))),
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Stored by another app's request while the screen was open: it shows when the screen comes back.
        store.setPermission("com.example.spam", AppPermission(AppPermissionState.DENIED, board.signerPubkeyHex))
        // The pause and resume makes the screen reload, so the DENIED entry stored after launch
        // appears.
        val activity = controller.pause().resume().get()
        val rows = (0 until activity.binding.connectedAppsContainer.childCount)
            .map { ItemConnectedAppBinding.bind(activity.binding.connectedAppsContainer.getChildAt(it)) }
        assertEquals(listOf("com.example.notes", "com.example.spam"), rows.map { it.appPackageValue.text.toString() })
        assertEquals(listOf("Allowed", "Denied"), rows.map { it.appStateValue.text.toString() })
        assertEquals("Desk board", rows[0].appIdentityValue.text.toString())
        assertTrue(rows[0].appPermissionDetail.text.startsWith("Until "))
        assertTrue(rows[0].appPermissionDetail.text.contains("Kinds: 1"))
        // The denial was stored without an expiry, so its detail opens with the no-expiry text.
        assertTrue(rows[1].appPermissionDetail.text.startsWith(activity.getString(R.string.approval_no_expiry)))

        // Remember for always: a new grant without expiry keeps identity and scope.
        rows[0].editAppButton.performClick()
        // The edit menu's first item leads to a list whose item 3 is the always choice.
        pickItem(0)
        pickItem(3)
        val always = store.permission("com.example.notes")
        // The new grant has no expiry but keeps kind 1 from the earlier scope.
        assertNull(always.expiresAtMillis)
        assertEquals(setOf(1), always.scope?.signEventKinds)

        // Permissions: also allow NIP-44 encryption.
        ItemConnectedAppBinding.bind(activity.binding.connectedAppsContainer.getChildAt(0)).editAppButton.performClick()
        pickItem(2)
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        // The fourth checkbox is the one that produces nip44_encrypt alongside sign_event.
        editor.window!!.decorView.checkBoxes()[3].isChecked = true
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(setOf("sign_event", "nip44_encrypt"), store.permission("com.example.notes").scope?.methods)

        // Two clicks on row 0 forget both apps, since after the first removal the remaining app
        // moves up to position 0.
        repeat(2) { ItemConnectedAppBinding.bind(activity.binding.connectedAppsContainer.getChildAt(0)).forgetButton.performClick() }
        assertTrue(store.permissions().isEmpty())
        assertEquals(0, activity.binding.connectedAppsContainer.childCount)
        assertEquals(View.VISIBLE, activity.binding.connectedAppsEmpty.visibility)
    }
}
