package dev.dorvevel.cambium.signer

/** Redaction-safe connection state. */
data class ConnectionHealth(
    val status: ConnectionStatus = ConnectionStatus.UNKNOWN,
    val lastSuccessfulContactMillis: Long? = null,
    val errorCategory: ConnectionFailure? = null,
    val relayUpdate: RelayUpdateStatus = RelayUpdateStatus.UNCHECKED,
)
