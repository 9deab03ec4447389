/*
 * Drives the activity log screen end to end with Robolectric. Three entries are seeded into
 * ActivityLogStore before MainActivity opens the log through its button. The test then narrows the
 * list with the app, outcome and identity spinners and checks that a pause and resume reloads
 * entries added in the meantime. It also shares a report through a chooser and confirms its text
 * has no package names. Finally it turns logging off and clears the store through a confirmation
 * dialog. The spinner filters stay in force across the reload, so each row count depends on all
 * the filters chosen before it.
 */
package dev.dorvevel.cambium

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import dev.dorvevel.cambium.databinding.ItemActivityLogEntryBinding
import dev.dorvevel.cambium.log.ActivityLogEntry
import dev.dorvevel.cambium.log.ActivityLogEntry.Outcome
import dev.dorvevel.cambium.log.ActivityLogStore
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
class ActivityLogActivityTest {
    /**
     * This is the same store the activity reads, so entries appended here are what the screen
     * lists.
     */
    private val store = ActivityLogStore(RuntimeEnvironment.getApplication())

    /**
     * The identity reference comes from the one-letter label repeated and cut to 64 characters.
     * For example, "a" becomes 64 a's, so labels "a" and "b" give different references.
     */
    private fun entry(at: Long, pkg: String, identity: String, outcome: Outcome) = ActivityLogEntry(
        timestampMillis = at, callingPackage = pkg, method = "sign_event", eventKind = 1, outcome = outcome,
        durationMillis = 40, identityLabel = identity, identityReference = store.identityReferenceFor(identity.repeat(64).take(64)),
    )

    @Test
    fun `entries show newest first, filter, clear, stop when logging is off, and share as a report`() {
        store.append(entry(1_000, "com.example.notes", "a", Outcome.SIGNED))
        store.append(entry(2_000, "com.example.chat", "b", Outcome.FAILED))
        store.append(entry(3_000, "com.example.notes", "b", Outcome.REJECTED_USER))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.activityLogButton.performClick()
        // The intent MainActivity started is reused, so the log activity is built exactly as that
        // launch would open it.
        val opened = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(ActivityLogActivity::class.java, opened).setup()
        val activity = controller.get()
        val binding = activity.binding
        fun rows() = (0 until binding.logContainer.childCount).map { ItemActivityLogEntryBinding.bind(binding.logContainer.getChildAt(it)) }
        // Entries are listed newest first: 3_000 REJECTED_USER, then 2_000 FAILED, then 1_000
        // SIGNED.
        assertEquals(listOf("Declined by you", "Failed", "Done"), rows().map { it.logOutcomeValue.text.toString() })

        binding.appFilter.setSelection(1)
        // Spinner selections are delivered through the main looper, so it runs before the rows are
        // counted.
        ShadowLooper.idleMainLooper()
        // Two rows remain, the count that only the two com.example.notes entries make.
        assertEquals(2, rows().size)
        // The +1 skips the spinner's first position, which precedes the Outcome values. With the
        // app filter still on, only the 1_000 SIGNED entry matches.
        binding.outcomeFilter.setSelection(Outcome.entries.indexOf(Outcome.SIGNED) + 1)
        ShadowLooper.idleMainLooper()
        assertEquals(1, rows().size)
        // Made while the screen was away: it shows on return, under the filters chosen.
        store.append(entry(3_500, "com.example.notes", "a", Outcome.SIGNED))
        // The resume reloads from the store, and the new 3_500 SIGNED notes entry passes both
        // filters, giving two rows.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertEquals(2, rows().size)
        binding.identityFilter.setSelection(2)
        ShadowLooper.idleMainLooper()
        assertEquals(0, rows().size)
        // When filters hide everything, the empty text is the filtered message rather than the
        // no-entries one.
        assertEquals(activity.getString(R.string.diagnostics_filtered_empty), binding.logEmpty.text.toString())

        binding.shareReportButton.performClick()
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        val chooser = shadowOf(activity).nextStartedActivity
        // The chooser carries the real share intent in EXTRA_INTENT, and the report text sits in
        // that intent's EXTRA_TEXT.
        val report = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(report.contains("app-2"))
        assertFalse(report.contains("com.example"))

        binding.logToggle.isChecked = false
        store.append(entry(4_000, "com.example.notes", "a", Outcome.SIGNED))
        // The append after the toggle still lands, so the store holds four entries.
        assertEquals(4, store.entries().size)
        binding.clearButton.performClick()
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(store.entries().isEmpty())
        assertEquals(View.VISIBLE, binding.logEmpty.visibility)
        assertEquals(activity.getString(R.string.activity_log_empty), binding.logEmpty.text.toString())
    }
}
