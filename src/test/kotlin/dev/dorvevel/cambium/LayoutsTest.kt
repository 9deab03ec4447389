/*
 * Inflates every activity and item layout through its generated view binding under the app theme,
 * so a layout that cannot inflate fails this test.
 */
package dev.dorvevel.cambium

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import dev.dorvevel.cambium.databinding.ActivityLogBinding
import dev.dorvevel.cambium.databinding.ActivityMainBinding
import dev.dorvevel.cambium.databinding.ActivitySignerApprovalBinding
import dev.dorvevel.cambium.databinding.ActivityUnlockBinding
import dev.dorvevel.cambium.databinding.ActivityUnlockEnrolBinding
import dev.dorvevel.cambium.databinding.ItemActivityLogEntryBinding
import dev.dorvevel.cambium.databinding.ItemConnectedAppBinding
import dev.dorvevel.cambium.databinding.ItemIdentityChoiceBinding
import dev.dorvevel.cambium.databinding.ItemPairingBinding
import dev.dorvevel.cambium.databinding.ItemUnlockBoardBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun `every layout inflates through its binding`() {
        // The application context is wrapped in Theme_Cambium so that theme attributes used by the
        // layouts resolve during inflation.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Cambium)
        val inflater = LayoutInflater.from(context)
        val roots = listOf(
            ActivityMainBinding.inflate(inflater).root,
            ActivityLogBinding.inflate(inflater).root,
            ActivitySignerApprovalBinding.inflate(inflater).root,
            ActivityUnlockBinding.inflate(inflater).root,
            ActivityUnlockEnrolBinding.inflate(inflater).root,
            ItemActivityLogEntryBinding.inflate(inflater).root,
            ItemConnectedAppBinding.inflate(inflater).root,
            ItemIdentityChoiceBinding.inflate(inflater).root,
            ItemPairingBinding.inflate(inflater).root,
            ItemUnlockBoardBinding.inflate(inflater).root,
        )
        // The real check happens in inflate, which throws for a broken layout before this
        // assertion runs.
        roots.forEach { assertNotNull(it) }
    }
}
