/*
 * Builds NIP-46 request events for a remote signer and opens its responses. request NIP-44 v2
 * encrypts the RelaySwitch payload to the remote key and signs a kind 24133 event p-tagged to it;
 * openResponse validates, decrypts and hands the inner text to RelaySwitch for correlation,
 * yielding null on any rejection or thrown exception.
 */
package dev.dorvevel.cambium.signer

import kotlinx.serialization.json.JsonObject
import rust.nostr.sdk.Event
import rust.nostr.sdk.EventBuilder
import rust.nostr.sdk.Keys
import rust.nostr.sdk.Kind
import rust.nostr.sdk.Nip44Version
import rust.nostr.sdk.PublicKey
import rust.nostr.sdk.Tag
import rust.nostr.sdk.nip44Decrypt
import rust.nostr.sdk.nip44Encrypt

internal object Nip46Envelope {
    fun request(keys: Keys, remote: PublicKey, id: String, method: String): Event {
        val content = nip44Encrypt(keys.secretKey(), remote, RelaySwitch.request(id, method), Nip44Version.V2)
        return EventBuilder(Kind(24133u), content)
            .tags(listOf(Tag.publicKey(remote))).signWithKeys(keys)
    }

    /** Malformed remote events and malformed inner JSON are treated as stray
     *  traffic, never as provider failures. */
    fun openResponse(
        event: Event,
        keys: Keys,
        signerHex: String,
        requestId: String,
    ): JsonObject? = runCatching {
        // Cheap checks run before decryption: wrong kind, another author, a bad signature or
        // content over 32768 characters is dropped.
        if (event.kind().asU16().toInt() != 24133 ||
            event.author().toHex() != signerHex ||
            !event.verify() ||
            event.content().length > 32768
        ) {
            return@runCatching null
        }
        val pTags = event.tags().toVec().mapNotNull { tag ->
            tag.asVec().let { fields -> if (fields.firstOrNull() == "p") fields.getOrNull(1) else null }
        }
        val clientHex = keys.publicKey().toHex()
        // Only events p-tagged to this client's own key pass, so responses meant for other clients
        // are ignored.
        if (clientHex !in pTags) {
            return@runCatching null
        }
        val inner = nip44Decrypt(keys.secretKey(), PublicKey.parse(signerHex), event.content())
        RelaySwitch.correlatedResponse(inner, requestId, event.author().toHex(), signerHex, pTags, clientHex)
    }.getOrNull()
}
