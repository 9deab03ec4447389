package dev.dorvevel.cambium.signer

/** Redaction-safe connection failure categories. */
enum class ConnectionFailure {
    TIMEOUT,
    NOT_CONNECTED,
    /**
     * Policy refusals from the signer, kept apart from other protocol errors.
     */
    REFUSED,
    INVALID_INPUT,
    PROTOCOL,
    BUSY,
}
