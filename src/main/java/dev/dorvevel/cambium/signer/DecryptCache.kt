package dev.dorvevel.cambium.signer

/**
 * Heuristic for "the signer tried to decrypt this content and failed": a
 * protocol error whose message mentions a decryption failure.
 */
internal fun isDeterministicDecryptFailure(error: HeartwoodError): Boolean {
    if (error !is HeartwoodError.Protocol) return false
    // A null message never matches; the match ignores case.
    return error.message?.contains("decryption failed", ignoreCase = true) == true
}

private val POLICY_REFUSAL_KEYWORDS = listOf(
    "unauthorised",
    "unauthorized",
    "not allowed",
    "refused",
    "denied",
)

/** True when a protocol error's message reads like a signer policy refusal. */
internal fun isPolicyRefusal(error: HeartwoodError): Boolean {
    if (error !is HeartwoodError.Protocol) return false
    // Lowercasing once lets the all-lowercase keywords match any casing. A null message is never a
    // refusal.
    val message = error.message?.lowercase() ?: return false
    return POLICY_REFUSAL_KEYWORDS.any { it in message }
}
