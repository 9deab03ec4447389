/*
 * Checks PrivateZap.decode against a private zap request built by rust-nostr. A valid request
 * gives a Forward that names the request's author and carries a NIP-04 style payload. Each way of
 * breaking the JSON maps to its own ZapDecodeResult.
 */
package dev.dorvevel.cambium.nip57

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rust.nostr.sdk.Keys
import rust.nostr.sdk.RelayUrl
import rust.nostr.sdk.ZapRequestData
import rust.nostr.sdk.nip57PrivateZapRequest

class PrivateZapTest {
    @Test
    fun `decode reads rust-nostr's private zap and tells the other events apart`() {
        val recipient = Keys.generate().publicKey()
        val zap = nip57PrivateZapRequest(ZapRequestData(recipient, listOf(RelayUrl.parse("wss://relay.example"))), Keys.generate())
        val json = zap.asJson()
        val forward = PrivateZap.decode(json) as ZapDecodeResult.Forward
        assertEquals(zap.author().toHex(), forward.counterpartyPubkeyHex)
        // The ?iv= separator is the NIP-04 ciphertext form.
        assertTrue(forward.nip04Payload.contains("?iv="))

        // Changing the kind or renaming the anon tag keeps the JSON well-formed, so these cases
        // stay apart from Malformed.
        assertEquals(ZapDecodeResult.NotAZapRequest, PrivateZap.decode(json.replace("\"kind\":9734", "\"kind\":1")))
        assertEquals(ZapDecodeResult.NoAnonTag, PrivateZap.decode(json.replace("\"anon\"", "\"note\"")))
        // One changed character breaks the bech32 checksum.
        val value = forward.anonTagValue
        // Swaps the eleventh character between q and p, both valid bech32 characters, so only the
        // checksum fails.
        val broken = value.substring(0, 10) + (if (value[10] == 'q') 'p' else 'q') + value.substring(11)
        assertTrue(PrivateZap.decode(json.replace(value, broken)) is ZapDecodeResult.MalformedAnon)
        // A JSON array instead of an event object is Malformed.
        assertTrue(PrivateZap.decode("[]") is ZapDecodeResult.Malformed)
    }
}
