package dev.dorvevel.cambium.unlock

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import dev.dorvevel.cambium.hexToBytesOrNull

/**
 * Parses and validates desktop hand-off events.
 */
object HandOffParser {

    /**
     * Extra keys are ignored, but missing required fields still fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Lowercase only: 64 hex digits encode exactly 32 bytes.
     */
    private val HEX64 = Regex("^[0-9a-f]{64}$")

    /**
     * Decodes an event's `content` field into the sealed envelope locator.
     * Returns null if the content is not a well-formed [HandOffEnvelope]
     * (ephemeral pubkey not 64 lowercase hex, empty `sealed`, or an id
     * outside the unsigned 32-bit range).
     */
    fun envelope(content: String): HandOffEnvelope? {
        val env = runCatching { json.decodeFromString<HandOffEnvelope>(content) }.getOrNull() ?: return null
        if (!HEX64.matches(env.ephemeralPubkeyHex)) return null
        if (env.sealed.isEmpty()) return null
        // Unsigned 32-bit range: 0 through 4294967295.
        if (env.id !in 0..0xFFFFFFFFL) return null
        return env
    }

    /**
     * Parses the decrypted `sealed` payload into [HandOff].
     *
     * Returns null if the JSON doesn't match [Plain] (wrong version, id
     * mismatch with the envelope, shared secret not 64 hex, or no readable
     * relay URL) so the caller can drop it.
     */
    fun plain(decrypted: String, envelope: HandOffEnvelope): HandOff? {
        val p = runCatching { json.decodeFromString<Plain>(decrypted) }.getOrNull() ?: return null
        // The payload must carry the same id as its envelope.
        if (p.v != 1 || p.id != envelope.id) return null
        if (!HEX64.matches(p.s)) return null
        // Unreadable relay URLs are dropped one by one; only an empty result rejects.
        val relays = p.relays.filter(::isInviteRelayUrl)
        if (relays.isEmpty()) return null
        return HandOff(id = p.id, slotSecret = p.s.hexToBytesOrNull() ?: return null, relays = relays)
    }

    @Serializable
    private data class Plain(val v: Int, val id: Long, val s: String, val relays: List<String>)
}
