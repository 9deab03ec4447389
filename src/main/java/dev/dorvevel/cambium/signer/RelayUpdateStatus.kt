/*
 * Six named states of a relay-list update, UNCHECKED included.
 */
package dev.dorvevel.cambium.signer

enum class RelayUpdateStatus {
    UNCHECKED,
    UNCHANGED,
    UPDATED,
    UNSUPPORTED,
    UNAVAILABLE,
    INVALID_RESPONSE,
}
