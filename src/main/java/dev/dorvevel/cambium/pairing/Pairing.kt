/*
 * Describes one paired signer as a serializable record whose bunkerUri is rebuilt on every read
 * from the stored key, relays and secret.
 */
package dev.dorvevel.cambium.pairing

import kotlinx.serialization.Serializable

/** A paired remote signer and the client key this app talks to it with. */
@Serializable
data class Pairing(
    val signerPubkeyHex: String,
    val relays: List<String>,
    val secret: String?,
    val label: String?,
    val clientSecretKeyHex: String,
) {
    val bunkerUri: BunkerUri get() = BunkerUri(signerPubkeyHex, relays, secret)
}
