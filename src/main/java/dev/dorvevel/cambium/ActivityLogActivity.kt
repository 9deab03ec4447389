/*
 * Shows the stored activity log behind an app-lock gate, with three spinner filters: app, identity
 * and outcome. render rebuilds the spinner choices from the store's entries and restores the
 * earlier choice, then renderEntries filters the entries, sorts them newest first and redraws the
 * rows. Any filter change calls renderEntries alone. The packages and identities fields are the
 * state both methods share: spinner position n stands for element n - 1, and position 0 means all.
 * The logging switch writes straight to the store, clearing asks first, and the diagnostic report
 * is shown in full before it can be shared.
 */
package dev.dorvevel.cambium

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.dorvevel.cambium.applock.AppLockGate
import dev.dorvevel.cambium.databinding.ActivityLogBinding
import dev.dorvevel.cambium.databinding.ItemActivityLogEntryBinding
import dev.dorvevel.cambium.log.ActivityLogEntry
import dev.dorvevel.cambium.log.ActivityLogEntry.FailureCategory
import dev.dorvevel.cambium.log.ActivityLogEntry.Outcome
import dev.dorvevel.cambium.log.ActivityLogFilter
import dev.dorvevel.cambium.log.ActivityLogIdentity
import dev.dorvevel.cambium.log.ActivityLogStore
import dev.dorvevel.cambium.log.DiagnosticReport
import dev.dorvevel.cambium.nip55.SignerActivity

/** The activity log: entries newest first, filters, the logging switch, clearing and sharing. */
class ActivityLogActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityLogBinding
    private lateinit var store: ActivityLogStore
    private lateinit var appLock: AppLockGate
    /**
     * This list and identities line up with the spinner positions minus the leading all choice.
     * Only render rebuilds them, so filter and renderEntries read the lists from the last render.
     */
    private var packages: List<String> = emptyList()
    private var identities: List<ActivityLogIdentity.Group> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        store = ActivityLogStore(this)
        appLock = AppLockGate(this, binding.lockedSection, binding.contentSection, binding.unlockButton) { render() }
        binding.backButton.setOnClickListener { finish() }
        // The switch is set before its listener is attached, so showing the stored value doesn't
        // write it back to the store.
        binding.logToggle.isChecked = store.enabled
        binding.logToggle.setOnCheckedChangeListener { _, checked -> store.enabled = checked }
        binding.clearButton.setOnClickListener {
            // Clearing happens only after confirmation. After it, render finds no entries to
            // match, so the app and identity filters fall back to all.
            confirm(R.string.activity_log_clear_confirm_title, getString(R.string.activity_log_clear_confirm_body)) {
                store.clear()
                render()
            }
        }
        binding.shareReportButton.setOnClickListener { reviewReport() }
        val onFilter = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = renderEntries()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // One shared listener: a filter change only re-filters the list and doesn't rebuild the
        // spinners.
        listOf(binding.appFilter, binding.identityFilter, binding.outcomeFilter).forEach { it.onItemSelectedListener = onFilter }
        render()
    }

    override fun onResume() {
        super.onResume()
        // Entries may have been made while the screen was away.
        if (appLock.refresh()) render()
    }

    /** Fills the filters from the entries now kept, keeping the ones chosen, then the list. */
    private fun render() {
        val entries = store.entries()
        // Read before packages and identities are replaced, because the spinners' current
        // positions refer to the old lists.
        val chosen = filter()
        packages = entries.map { it.callingPackage }.distinct()
        identities = ActivityLogIdentity.groupsFor(entries)
        binding.appFilter.choices(getString(R.string.diagnostics_all_apps), packages.map(packageManager::displayNameFor))
        binding.identityFilter.choices(
            getString(R.string.diagnostics_all_identities),
            identities.mapIndexed { index, group -> identityText(group, index) },
        )
        binding.outcomeFilter.choices(getString(R.string.diagnostics_all_outcomes), Outcome.entries.map { getString(outcomeText(it)) })
        // A choice that no longer exists gives indexOfFirst -1, so + 1 selects position 0, the all
        // choice. For packages [a, b] with b chosen, the selection is 1 + 1 = 2. A chosen null,
        // meaning all, matches nothing and also stays at 0.
        binding.appFilter.setSelection(packages.indexOfFirst { it == chosen.callingPackage } + 1)
        binding.identityFilter.setSelection(identities.indexOfFirst { it.key == chosen.identityKey } + 1)
        binding.outcomeFilter.setSelection(Outcome.entries.indexOfFirst { it == chosen.outcome } + 1)
        renderEntries()
    }

    /**
     * Position 0 is always the all label; the - 1 in filter and the + 1 in render rely on it.
     */
    private fun Spinner.choices(all: String, labels: List<String>) {
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, listOf(all) + labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    /** What the filters chosen now keep. */
    private fun filter() = ActivityLogFilter(
        callingPackage = packages.getOrNull(binding.appFilter.selectedItemPosition - 1),
        outcome = Outcome.entries.getOrNull(binding.outcomeFilter.selectedItemPosition - 1),
        identityKey = identities.getOrNull(binding.identityFilter.selectedItemPosition - 1)?.key,
    )

    private fun renderEntries() {
        val entries = store.entries()
        // The filter runs first and only the kept entries are sorted. The sort is by timestamp,
        // whatever order the store returns.
        val shown = filter().apply(entries).sortedByDescending { it.timestampMillis }
        binding.logContainer.removeAllViews()
        // The empty note shows whenever no row is shown. Its text tells an empty log apart from
        // filters that hide every entry.
        binding.logEmpty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        binding.logEmpty.setText(if (entries.isEmpty()) R.string.activity_log_empty else R.string.diagnostics_filtered_empty)
        shown.forEach { entry ->
            val row = ItemActivityLogEntryBinding.inflate(layoutInflater, binding.logContainer, true)
            row.logTimestampValue.text = DateFormat.getMediumDateFormat(this).format(entry.timestampMillis) + " " +
                DateFormat.getTimeFormat(this).format(entry.timestampMillis)
            row.logAppValue.text = packageManager.displayNameFor(entry.callingPackage)
            // The key is looked up in the groups from the last render. An unmatched key gives -1,
            // getOrNull returns null, and the unnamed text is used.
            val group = identities.indexOfFirst { it.key == ActivityLogIdentity.keyFor(entry) }
            row.logIdentityValue.text = identities.getOrNull(group)?.let { identityText(it, group) }
                ?: getString(R.string.diagnostics_identity_unnamed)
            // Known methods get a localised label; any other method string is shown as stored.
            row.logMethodValue.text = SignerActivity.METHOD_LABELS[entry.method]?.let(::getString) ?: entry.method
            row.logOutcomeValue.setText(outcomeText(entry.outcome))
            // Failure and duration are each optional and null parts are dropped, so the line is
            // empty, one part, or both joined by a middle dot.
            row.logDiagnosticsValue.text = listOfNotNull(
                entry.failureCategory?.let { getString(failureText(it)) },
                entry.durationMillis?.let { getString(R.string.diagnostics_duration, it) },
            ).joinToString(" · ")
        }
    }

    /** A group's label; older entries without a reference and unnamed identities say so. */
    private fun identityText(group: ActivityLogIdentity.Group, index: Int): String = when {
        // The label check comes first, so an unlabelled group is numbered even when it is legacy.
        // Numbering is one-based, so index 0 shows as 1.
        group.label == null -> getString(R.string.diagnostics_identity_numbered, index + 1)
        group.isLegacy -> getString(R.string.diagnostics_identity_older, group.label)
        else -> group.label
    }

    /**
     * There is no else branch, so a new Outcome constant won't compile until it gets a string
     * here; failureText works the same way for FailureCategory.
     */
    private fun outcomeText(outcome: Outcome): Int = when (outcome) {
        Outcome.SIGNED -> R.string.activity_log_outcome_signed
        Outcome.ANSWERED_FROM_CACHE -> R.string.activity_log_outcome_cached
        Outcome.REJECTED_POLICY -> R.string.activity_log_outcome_rejected_policy
        Outcome.FAILED -> R.string.activity_log_outcome_failed
        Outcome.REJECTED_USER -> R.string.activity_log_outcome_rejected_user
    }

    private fun failureText(category: FailureCategory): Int = when (category) {
        FailureCategory.NOT_CONNECTED -> R.string.diagnostics_failure_not_connected
        FailureCategory.BUSY -> R.string.diagnostics_failure_busy
        FailureCategory.TIMEOUT -> R.string.diagnostics_failure_timeout
        FailureCategory.INVALID_INPUT -> R.string.diagnostics_failure_invalid_input
        FailureCategory.POLICY_REFUSAL -> R.string.diagnostics_failure_policy
        FailureCategory.DECRYPTION_FAILED -> R.string.diagnostics_failure_decrypt
        FailureCategory.PROTOCOL -> R.string.diagnostics_failure_protocol
        FailureCategory.OTHER -> R.string.diagnostics_failure_other
    }

    /** Shows the report for review; sharing it is a second, deliberate step. */
    private fun reviewReport() {
        // A failed package lookup or a null versionName leaves the version empty, and the report
        // is still built.
        val version = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull().orEmpty()
        // The report text is built once and used both for the dialog and for the share intent, so
        // what the user reviews is exactly what is sent.
        val report = DiagnosticReport.format(store.entries().reversed(), version, Build.VERSION.SDK_INT)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.diagnostics_review_report)
            .setMessage(getString(R.string.diagnostics_share_body) + "\n\n" + report)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.diagnostics_share) { _, _ ->
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.diagnostics_report_title))
                    .putExtra(Intent.EXTRA_TEXT, report)
                // The chooser lets the user pick which app receives the plain-text report.
                startActivity(Intent.createChooser(send, getString(R.string.diagnostics_share_chooser)))
            }
            .show()
            .also(::reserveDialogActions)
    }
}
