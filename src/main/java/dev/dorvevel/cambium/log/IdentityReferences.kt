/*
 * Turns a 64-hex-digit public key into a hex HMAC-SHA256 reference keyed by a 32-byte salt.
 */
package dev.dorvevel.cambium.log

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Keyed HMAC for local activity identity references. */
object IdentityReferences {
    const val SALT_BYTES = 32
    private val PUBLIC_KEY = Regex("""[a-fA-F0-9]{64}""")

    fun isPublicKey(value: String): Boolean = PUBLIC_KEY.matches(value)

    fun create(salt: ByteArray, pubkeyHex: String): String? {
        // A salt of the wrong length or a malformed key returns null.
        if (salt.size != SALT_BYTES || !isPublicKey(pubkeyHex)) return null
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(salt, "HmacSHA256"))
        // Lowercasing first gives both spellings of a key one reference.
        return mac.doFinal(pubkeyHex.lowercase().toByteArray(Charsets.US_ASCII))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
