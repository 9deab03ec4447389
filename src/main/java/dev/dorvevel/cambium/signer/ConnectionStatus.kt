package dev.dorvevel.cambium.signer

/** Status model for the signer relationship. */
enum class ConnectionStatus {
    /**
     * This is the ConnectionHealth default, used before any check has run.
     */
    UNKNOWN,
    CHECKING,
    RECONNECTING,
    CONNECTED,
    UNAVAILABLE,
}
