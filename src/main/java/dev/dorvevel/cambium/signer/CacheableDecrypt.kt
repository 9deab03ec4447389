package dev.dorvevel.cambium.signer

/** A pure decrypt method whose result is eligible for local caching. */
data class CacheableDecrypt(
    val method: Method,
    val otherPubkeyHex: String,
    val payload: String,
) {
    /**
     * Method takes part in equality, so each method caches its results separately.
     */
    enum class Method { NIP04, NIP44, ZAP }
}
