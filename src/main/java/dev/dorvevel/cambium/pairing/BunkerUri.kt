package dev.dorvevel.cambium.pairing

import java.net.URLEncoder

data class BunkerUri(
    val signerPubkeyHex: String,
    /**
     * Ordered relay URLs from `?relay=`. The list may be empty.
     */
    val relays: List<String>,
    /** From `?secret=`. Null when absent. */
    val secret: String?,
) {
    fun toUriString(): String {
        val queryParameters = buildList {
            relays.forEach { relay ->
                add("relay=${relay.encode()}")
            }
            secret?.let { add("secret=${it.encode()}") }
        }

        return buildString {
            append("bunker://")
            append(signerPubkeyHex)
            if (queryParameters.isNotEmpty()) {
                append('?')
                append(queryParameters.joinToString("&"))
            }
        }
    }

    /**
     * Form-encodes each value, so a space becomes a plus sign.
     */
    private fun String.encode(): String = URLEncoder.encode(this, "UTF-8")
}
