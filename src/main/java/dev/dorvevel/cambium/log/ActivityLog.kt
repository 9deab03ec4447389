package dev.dorvevel.cambium.log

import dev.dorvevel.cambium.signer.HeartwoodError
import dev.dorvevel.cambium.signer.HeartwoodOutcome
import dev.dorvevel.cambium.signer.HeartwoodResult
import dev.dorvevel.cambium.signer.isDeterministicDecryptFailure
import dev.dorvevel.cambium.signer.isPolicyRefusal

/**
 * Pure, device-independent activity-log bookkeeping: classify a completed request's outcome, and
 * trim the log to a bounded length.
 */
public object ActivityLog {

    /**
     * The most entries kept. Older entries fall off the oldest end when the cap is exceeded.
     */
    public const val MAX_ENTRIES: Int = 500

    /**
     * Append [entry] to [existing], keeping only the most recent [maxEntries].
     *
     * @param existing The log so far, oldest first.
     * @param entry The newly recorded entry.
     * @param maxEntries The retention cap.
     *
     * @return The log with [entry] appended and trimmed to its most recent [maxEntries].
     */
    public fun append(
        existing: List<ActivityLogEntry>,
        entry: ActivityLogEntry,
        maxEntries: Int = MAX_ENTRIES,
    ): List<ActivityLogEntry> {
        // This builds a new list, so the caller's list is never changed.
        val grown = existing + entry
        // For example, 500 entries plus one gives 501, and takeLast keeps the newest 500. A cap of
        // zero yields an empty log, and a negative cap makes takeLast throw.
        return if (grown.size > maxEntries) grown.takeLast(maxEntries) else grown
    }

    /**
     * The activity-log [ActivityLogEntry.FailureCategory] for a request outcome: `null` for a
     * success, a category for a failure.
     */
    public fun failureCategoryFor(outcome: HeartwoodOutcome<String>): ActivityLogEntry.FailureCategory? {
        // A success has no Failure to cast to, so it maps to null here.
        val error = (outcome.result as? HeartwoodResult.Failure)?.error ?: return null
        return when (error) {
            HeartwoodError.NotConnected -> ActivityLogEntry.FailureCategory.NOT_CONNECTED
            HeartwoodError.Busy -> ActivityLogEntry.FailureCategory.BUSY
            HeartwoodError.Timeout -> ActivityLogEntry.FailureCategory.TIMEOUT
            is HeartwoodError.InvalidInput -> ActivityLogEntry.FailureCategory.INVALID_INPUT
            is HeartwoodError.Protocol -> when {
                // The three protocol failure shapes, checked in order:
                isPolicyRefusal(error) -> ActivityLogEntry.FailureCategory.POLICY_REFUSAL
                // An error that is both a policy refusal and a deterministic decrypt failure is
                // reported as POLICY_REFUSAL, because that check comes first.
                isDeterministicDecryptFailure(error) -> ActivityLogEntry.FailureCategory.DECRYPTION_FAILED
                else -> ActivityLogEntry.FailureCategory.PROTOCOL
            }
        }
    }

    /**
     * The per-request diagnostics entry fields, derived from the same classification the activity
     * log uses.
     */
    public data class RequestDiagnostics(
        val outcome: ActivityLogEntry.Outcome,
        val failureCategory: ActivityLogEntry.FailureCategory?,
        val durationMillis: Long,
    )

    /** The [ActivityLogEntry.Outcome] for a request outcome. */
    public fun outcomeFor(outcome: HeartwoodOutcome<String>): ActivityLogEntry.Outcome {
        /**
         * A cached answer counts as ANSWERED_FROM_CACHE only when it succeeded. A cached failure
         * takes the failure branch like any other.
         */
        return when (val result = outcome.result) {
            is HeartwoodResult.Success -> when (outcome) {
                is HeartwoodOutcome.Cached -> ActivityLogEntry.Outcome.ANSWERED_FROM_CACHE
                else -> ActivityLogEntry.Outcome.SIGNED
            }

            is HeartwoodResult.Failure -> if (isPolicyRefusal(result.error)) {
                // A policy refusal is its own outcome so an operator can tell "policy said no" from
                // a transport or key failure. Checked BEFORE the generic FAILED case.
                ActivityLogEntry.Outcome.REJECTED_POLICY
            } else {
                // Every error that is not a policy refusal ends here, including timeouts and
                // connection errors. failureCategoryFor supplies the distinction.
                ActivityLogEntry.Outcome.FAILED
            }
        }
    }

    /** The full diagnostics entry fields for an outcome at a measured [elapsedMillis]. */
    public fun diagnosticsFor(outcome: HeartwoodOutcome<String>, elapsedMillis: Long): RequestDiagnostics =
        RequestDiagnostics(
            outcome = outcomeFor(outcome),
            failureCategory = failureCategoryFor(outcome),
            durationMillis = elapsedMillis.coerceAtLeast(0L),
        )
}
