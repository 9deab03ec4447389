/*
 * Creates new client keypairs and derives a public key from a stored secret through the nostr SDK.
 * Keys leave this object only as hex strings.
 */
package dev.dorvevel.cambium.signer

import rust.nostr.sdk.Keys
import rust.nostr.sdk.SecretKey

/** Generates and derives client keypairs. */
object ClientKeys {
    data class Generated(
        val secretKeyHex: String,
        val publicKeyHex: String,
    )

    fun generate(): Generated {
        val keys = Keys.generate()
        return Generated(
            secretKeyHex = keys.secretKey().toHex(),
            publicKeyHex = keys.publicKey().toHex(),
        )
    }

    /**
     * Gives the same public key that generate() would have paired with this secret.
     */
    fun publicKeyHexFor(secretKeyHex: String): String =
        Keys(SecretKey.parse(secretKeyHex)).publicKey().toHex()
}
