package dev.dorvevel.cambium.nip55

/**
 * A NIP-55 signer request reduced to its raw string extras, before any parsing.
 */
data class RawSignerIntent(
    val payload: String?,
    val type: String?,
    val id: String?,
    val currentUser: String?,
    val pubkey: String?,
    val permissions: String? = null,
)
