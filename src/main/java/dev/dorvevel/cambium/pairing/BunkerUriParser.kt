/*
 * Parses a bunker link into a BunkerUri, or into a user-facing reason for rejecting it. The link
 * must start with the scheme and carry a 64-hex key. Query values are URL-decoded, and every relay
 * is kept in order. There must be at least one relay, and all of them must pass the invite relay
 * check. The last non-empty secret is used, and the key is lowercased.
 */
package dev.dorvevel.cambium.pairing

import dev.dorvevel.cambium.unlock.isInviteRelayUrl
import java.net.URLDecoder

sealed interface BunkerUriResult {
    data class Valid(val uri: BunkerUri) : BunkerUriResult
    data class Invalid(val reason: String) : BunkerUriResult
}

/** Reads `bunker://<64 hex>?relay=..&secret=..`, the inverse of [BunkerUri.toUriString]. */
object BunkerUriParser {
    private val HEX64 = Regex("^[0-9a-fA-F]{64}$")

    fun parse(input: String): BunkerUriResult {
        val text = input.trim()
        if (!text.startsWith("bunker://")) return BunkerUriResult.Invalid("The link must start with bunker://")
        val rest = text.removePrefix("bunker://")
        // Without a '?', the whole rest must be the key.
        val pubkey = rest.substringBefore('?')
        if (!HEX64.matches(pubkey)) return BunkerUriResult.Invalid("The signer key must be 64 hex characters")
        val params = runCatching {
            // No '?' gives an empty query and no parameters. A parameter without '=' gets the
            // value "". A malformed percent escape throws and becomes Invalid.
            rest.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.map {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }.getOrElse { return BunkerUriResult.Invalid("The link is not properly encoded") }
        val relays = params.filter { it.first == "relay" }.map { it.second }
        if (relays.isEmpty()) return BunkerUriResult.Invalid("The link names no relay")
        relays.firstOrNull { !isInviteRelayUrl(it) }?.let { return BunkerUriResult.Invalid("Unusable relay: $it") }
        // A later secret replaces an earlier one, and an empty secret becomes null.
        val secret = params.lastOrNull { it.first == "secret" }?.second?.takeIf { it.isNotEmpty() }
        return BunkerUriResult.Valid(BunkerUri(pubkey.lowercase(), relays, secret))
    }
}
