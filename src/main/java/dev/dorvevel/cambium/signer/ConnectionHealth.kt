/*
 * Holds a snapshot of the signer connection's state and turns each HeartwoodError into one fixed
 * ConnectionFailure. Diagnostics therefore carry only a category, never the error's detailed
 * contents.
 */
package dev.dorvevel.cambium.signer

/** Redaction-safe connection state. */
data class ConnectionHealth(
    val status: ConnectionStatus = ConnectionStatus.UNKNOWN,
    val lastSuccessfulContactMillis: Long? = null,
    val errorCategory: ConnectionFailure? = null,
    val relayUpdate: RelayUpdateStatus = RelayUpdateStatus.UNCHECKED,
)

/**
 * Maps Heartwood's detailed failure into a fixed diagnostic category.
 */
internal fun HeartwoodError.safeCategory(): ConnectionFailure = when (this) {
    HeartwoodError.Timeout -> ConnectionFailure.TIMEOUT
    HeartwoodError.NotConnected -> ConnectionFailure.NOT_CONNECTED
    HeartwoodError.Busy -> ConnectionFailure.BUSY
    is HeartwoodError.InvalidInput -> ConnectionFailure.INVALID_INPUT
    is HeartwoodError.Protocol -> if (isPolicyRefusal(this)) {
        // Protocol errors that isPolicyRefusal recognises become REFUSED. Every other protocol
        // error falls through to PROTOCOL.
        ConnectionFailure.REFUSED
    } else {
        ConnectionFailure.PROTOCOL
    }
}
