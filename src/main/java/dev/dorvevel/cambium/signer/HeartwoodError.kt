/*
 * Defines the typed failures of a signer call and maps the SDK's free-text error messages onto
 * them by matching phrases.
 */
package dev.dorvevel.cambium.signer

/** Typed failure of one signer call. */
sealed interface HeartwoodError {
    data object Timeout : HeartwoodError
    data object NotConnected : HeartwoodError
    data object Busy : HeartwoodError
    data class InvalidInput(val message: String?) : HeartwoodError
    data class Protocol(val message: String?) : HeartwoodError
}

/**
 * Maps a rust-nostr error message to a [HeartwoodError] by its wording; anything unrecognised,
 * a signer's own `error` reply included, stays a [HeartwoodError.Protocol] with the message.
 */
internal fun heartwoodErrorForSdkMessage(message: String): HeartwoodError {
    val lower = message.lowercase()
    // The checks run top to bottom on the lowercased text, so "invalid reply: timed out" becomes
    // Timeout, not InvalidInput.
    return when {
        "timeout" in lower || "timed out" in lower -> HeartwoodError.Timeout
        "not connected" in lower || "no relays" in lower || "connection refused" in lower -> HeartwoodError.NotConnected
        "invalid" in lower || "malformed" in lower || "parse" in lower -> HeartwoodError.InvalidInput(message)
        else -> HeartwoodError.Protocol(message)
    }
}
