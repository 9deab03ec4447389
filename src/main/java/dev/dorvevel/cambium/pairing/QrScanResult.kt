package dev.dorvevel.cambium.pairing

/**
 * What the camera scan produced. Either an accepted bunker URI, a user cancellation,
 * or a rejection with a message.
 */
sealed interface QrScanResult {
    data class Accepted(val uri: BunkerUri) : QrScanResult
    /**
     * Cancelled carries no data, so callers can tell it apart from Rejected.
     */
    data object Cancelled : QrScanResult
    data class Rejected(val message: String) : QrScanResult
}
