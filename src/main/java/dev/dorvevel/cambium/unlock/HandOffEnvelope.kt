/*
 * Holds a hand-off id, a hex ephemeral public key and sealed text for serialization.
 */
package dev.dorvevel.cambium.unlock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields serialize under their own names, except the key, which uses ephemeral_pubkey.
 */
@Serializable
data class HandOffEnvelope(
    val id: Long,
    @SerialName("ephemeral_pubkey") val ephemeralPubkeyHex: String,
    val sealed: String,
)
