package dev.dorvevel.cambium.nip55

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/** A parsed NIP-55 request. */
sealed interface Nip55Request {
    data object GetPublicKey : Nip55Request
    data class SignEvent(val eventJson: String) : Nip55Request
    data class Nip04Encrypt(val pubkeyHex: String, val plaintext: String) : Nip55Request
    data class Nip44Encrypt(val pubkeyHex: String, val plaintext: String) : Nip55Request
    data class Nip04Decrypt(val pubkeyHex: String, val ciphertext: String) : Nip55Request
    data class Nip44Decrypt(val pubkeyHex: String, val ciphertext: String) : Nip55Request
    data class DecryptZapEvent(val eventJson: String) : Nip55Request
}

/** Why a `nostrsigner:` web request could not be read. */
data class WebRequestError(val reason: String)

private fun eventObject(eventJson: String): JsonObject? =
    runCatching { Json.parseToJsonElement(eventJson) as? JsonObject }.getOrNull()

/** The numeric `kind` of an event, or null when it has none that reads as 0..65535. */
fun extractEventKind(eventJson: String): Int? =
    (eventObject(eventJson)?.get("kind") as? JsonPrimitive)?.takeIf { !it.isString }?.intOrNull
        ?.takeIf { it in 0..65_535 }

/** Fills a missing `pubkey` and `created_at`; every other field stays as given. */
fun normaliseUnsignedEvent(eventJson: String, pubkeyHex: String, nowSecs: Long): String {
    val event = eventObject(eventJson) ?: return eventJson
    val filled = event.toMutableMap()
    if (filled["pubkey"] in listOf(null, JsonNull)) filled["pubkey"] = JsonPrimitive(pubkeyHex)
    if (filled["created_at"] in listOf(null, JsonNull)) filled["created_at"] = JsonPrimitive(nowSecs)
    return JsonObject(filled).toString()
}
