package dev.dorvevel.cambium.log

import kotlinx.serialization.Serializable

/** One answered request, as the activity log keeps it. */
@Serializable
data class ActivityLogEntry(
    val timestampMillis: Long,
    val callingPackage: String,
    val method: String,
    val eventKind: Int? = null,
    val outcome: Outcome,
    val failureCategory: FailureCategory? = null,
    val durationMillis: Long? = null,
    val identityLabel: String? = null,
    val identityReference: String? = null,
) {
    enum class Outcome { SIGNED, ANSWERED_FROM_CACHE, REJECTED_POLICY, FAILED, REJECTED_USER }

    enum class FailureCategory {
        NOT_CONNECTED, BUSY, TIMEOUT, INVALID_INPUT, POLICY_REFUSAL, DECRYPTION_FAILED, PROTOCOL, OTHER,
    }
}
