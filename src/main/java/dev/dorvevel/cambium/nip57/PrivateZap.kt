/*
 * Handles the recipient side of private zaps in two stages. decode checks a zap request event and
 * sorts it into one of several results. A usable anon tag yields a Forward with the author's key
 * and a NIP-04 payload. decryptAndValidate sends that Forward to the signer for decryption and
 * accepts the plaintext only when it is a verified kind-9733 event. The private Bech32 helper
 * turns the anon tag's two parts into bytes.
 */
package dev.dorvevel.cambium.nip57

import dev.dorvevel.cambium.signer.HeartwoodClient
import dev.dorvevel.cambium.signer.HeartwoodError
import dev.dorvevel.cambium.signer.HeartwoodResult
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import rust.nostr.sdk.Event

/**
 * NIP-57 private zaps, recipient side. The kind-9734 zap request is signed by a one-off key; its
 * `anon` tag holds the sender's signed kind-9733 private zap request, NIP-04 encrypted between
 * that key and the recipient, written as bech32 `pzap` ciphertext and `iv` parts joined by `_`.
 */
object PrivateZap {
    private const val ZAP_REQUEST_KIND = 9734
    private const val PRIVATE_ZAP_REQUEST_KIND = 9733
    /**
     * Accepts either case; the key is lowercased when the Forward is built.
     */
    private val PUBLIC_KEY = Regex("[0-9a-fA-F]{64}")

    fun decode(eventJson: String): ZapDecodeResult {
        val event = runCatching { Json.parseToJsonElement(eventJson) as? JsonObject }.getOrNull()
            ?: return ZapDecodeResult.Malformed("not a JSON object")
        // A missing, non-numeric or different kind all count as NotAZapRequest, not Malformed.
        if ((event["kind"] as? JsonPrimitive)?.intOrNull != ZAP_REQUEST_KIND) return ZapDecodeResult.NotAZapRequest
        val pubkey = (event["pubkey"] as? JsonPrimitive)?.content?.takeIf(PUBLIC_KEY::matches)
            ?: return ZapDecodeResult.Malformed("no author key")
        // Uses the first array tag whose first element is "anon"; tags that are not arrays are
        // ignored.
        val anon = (event["tags"] as? JsonArray)?.filterIsInstance<JsonArray>()
            ?.firstOrNull { (it.firstOrNull() as? JsonPrimitive)?.content == "anon" }
            ?: return ZapDecodeResult.NoAnonTag
        // A missing value becomes "", which splits to [""], fails bech32 decoding and ends as
        // MalformedAnon.
        val value = (anon.getOrNull(1) as? JsonPrimitive)?.content.orEmpty()
        val parts = value.split('_')
        // The first part is decoded before the count is checked, but a value with one part or
        // three still fails at the size check below.
        val ciphertext = Bech32.decode(parts.first(), "pzap")
        val iv = parts.getOrNull(1)?.let { Bech32.decode(it, "iv") }
        if (parts.size != 2 || ciphertext == null || iv == null) {
            return ZapDecodeResult.MalformedAnon("not a bech32 pzap_iv pair")
        }
        // The same bytes in NIP-04's own form, so the signer's nip04_decrypt can open them.
        val base64 = Base64.getEncoder()
        // The payload has the form "<base64 ciphertext>?iv=<base64 iv>".
        return ZapDecodeResult.Forward(
            counterpartyPubkeyHex = pubkey.lowercase(),
            nip04Payload = "${base64.encodeToString(ciphertext)}?iv=${base64.encodeToString(iv)}",
            anonTagValue = value,
        )
    }

    /** The signer, as recipient, decrypts; the result counts only as a signed kind-9733 event. */
    suspend fun decryptAndValidate(
        client: HeartwoodClient,
        forward: ZapDecodeResult.Forward,
    ): HeartwoodResult<String> {
        val decrypted = client.nip04Decrypt(forward.counterpartyPubkeyHex, forward.nip04Payload)
        // A signer failure is passed back unchanged.
        val plaintext = (decrypted as? HeartwoodResult.Success)?.value ?: return decrypted
        // A parse or verify exception counts as invalid, the same as a wrong kind.
        val valid = runCatching {
            Event.fromJson(plaintext).let { it.kind().asU16().toInt() == PRIVATE_ZAP_REQUEST_KIND && it.verify() }
        }.getOrDefault(false)
        // On success the caller gets the decrypted event JSON itself.
        return if (valid) decrypted else HeartwoodResult.Failure(HeartwoodError.InvalidInput("not a signed private zap request"))
    }
}

/** Bech32 (BIP-173) decoding without the 90-character cap: private zap ciphertexts run longer. */
private object Bech32 {
    private const val CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l"
    private val GENERATOR = intArrayOf(0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3)

    /** The bytes of [text] when it is bech32 with human-readable part [hrp] and a valid checksum. */
    fun decode(text: String, hrp: String): ByteArray? {
        // Lowercasing lets uppercase input decode too.
        val lower = text.lowercase()
        // The last '1' is the separator, since the data charset has no '1'. A missing separator
        // gives -1, and the prefix check then compares "" to hrp.
        val separator = lower.lastIndexOf('1')
        // The prefix must equal hrp, and at least six characters must follow the separator,
        // because the checksum needs six.
        if (lower.substring(0, separator.coerceAtLeast(0)) != hrp || lower.length - separator < 7) return null
        // The non-local return aborts the whole decode at the first character outside the charset.
        val values = lower.substring(separator + 1).map { CHARSET.indexOf(it).takeIf { v -> v >= 0 } ?: return null }
        // The standard bech32 expansion of hrp (high bits, a zero, low bits) goes into the
        // checksum with the data.
        val expanded = hrp.map { it.code shr 5 } + 0 + hrp.map { it.code and 31 }
        if (polymod(expanded + values) != 1) return null
        // 5-bit groups to bytes; the leftover bits are padding and must be zero.
        var acc = 0
        var bits = 0
        val out = ByteArrayOutputStream()
        // The six checksum values are dropped. The 0xfff mask is enough because bits never exceeds
        // 12. For example, two values make 10 bits, one byte is written, and 2 bits carry over.
        values.dropLast(6).forEach { value ->
            acc = ((acc shl 5) or value) and 0xfff
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((acc shr bits) and 0xff)
            }
        }
        // Five or more leftover bits would be a whole unused group, so that is rejected. Smaller
        // leftovers must be zero: 32 bytes take 52 groups (260 bits), which leaves 4 zero bits.
        if (bits >= 5 || (acc shl (8 - bits)) and 0xff != 0) return null
        return out.toByteArray()
    }

    /**
     * This is the BIP-173 checksum, folding each 5-bit value into the running state.
     */
    private fun polymod(values: List<Int>): Int = values.fold(1) { chk, value ->
        val top = chk ushr 25
        (0 until 5).fold(((chk and 0x1ffffff) shl 5) xor value) { acc, i ->
            if ((top shr i) and 1 == 1) acc xor GENERATOR[i] else acc
        }
    }
}
