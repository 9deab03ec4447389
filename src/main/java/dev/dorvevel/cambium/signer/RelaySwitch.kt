/*
 * Builds JSON requests and turns decrypted replies into relay-list outcomes. correlatedResponse
 * screens a reply by author, recipient, size and string id, and parse then maps the surviving
 * object to a RelaySwitchResult. Any relay list is accepted only through validated, which allows
 * one to eight wss URIs.
 */
package dev.dorvevel.cambium.signer

import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

object RelaySwitch {
    const val MAX_RESPONSE_CHARS = 16 * 1024
    const val MAX_RELAYS = 8

    fun validated(relays: List<String>): List<String>? {
        // An empty list or one longer than MAX_RELAYS fails outright, and one bad relay makes the
        // whole result null.
        if (relays.isEmpty() || relays.size > MAX_RELAYS) return null
        relays.forEach { relay ->
            if (relay.length > 2048 || relay.any { it.isWhitespace() || it.isISOControl() }) {
                return null
            }
            // A syntax error thrown by the URI constructor counts as invalid through
            // getOrDefault(true); port -1 means none was given.
            val invalid = runCatching {
                val uri = URI(relay)
                uri.scheme != "wss" ||
                    uri.host.isNullOrBlank() ||
                    uri.rawUserInfo != null ||
                    uri.rawFragment != null ||
                    (uri.port != -1 && uri.port !in 1..65_535)
            }.getOrDefault(true)
            if (invalid) return null
        }
        // Duplicates are dropped only after the size check, so nine copies of one URI still fail.
        return relays.distinct()
    }

    fun request(id: String, method: String): String =
        buildJsonObject {
            put("id", id)
            put("method", method)
            put("params", JsonArray(emptyList()))
        }.toString()

    fun correlatedResponse(
        plaintext: String,
        requestId: String,
        author: String,
        expectedSigner: String,
        recipients: List<String>,
        expectedClient: String,
    ): JsonObject? {
        // These checks run before any parsing, so misaddressed or oversized text is never decoded.
        if (author != expectedSigner || expectedClient !in recipients || plaintext.length > MAX_RESPONSE_CHARS) {
            return null
        }
        return runCatching {
            val response = Json.parseToJsonElement(plaintext).jsonObject
            // Only a string id can match; a numeric id with the same digits yields null.
            val responseId = (response["id"] as? JsonPrimitive)?.takeIf { it.isString }?.content
            response.takeIf { responseId == requestId }
        }.getOrNull()
    }

    fun parse(response: JsonObject): RelaySwitchResult {
        // A non-null error wins over result; an error object gives an empty message and so
        // Unavailable.
        response["error"]?.takeIf { it != JsonNull }?.let { error ->
            val message = when (error) {
                is JsonPrimitive -> error.content
                else -> ""
            }.lowercase()
            val unsupportedMarkers = listOf("unsupported", "unknown method", "not implemented", "method not found")
            return if (unsupportedMarkers.any { it in message }) {
                RelaySwitchResult.Unsupported
            } else {
                RelaySwitchResult.Unavailable
            }
        }
        val result = response["result"] ?: return RelaySwitchResult.Invalid
        // A string result carries the relay list as embedded JSON
        val relays = when ((result as? JsonPrimitive)?.isString == true) {
            true -> runCatching { Json.parseToJsonElement((result as JsonPrimitive).content) }
                .getOrElse { return RelaySwitchResult.Invalid }
            false -> result
        }
        // Null, given directly or as the string "null", means no change.
        if (relays == JsonNull) return RelaySwitchResult.Unchanged
        val array = relays as? JsonArray ?: return RelaySwitchResult.Invalid
        val values = array.map {
            (it as? JsonPrimitive)?.takeIf { primitive -> primitive.isString }?.content
                ?: return RelaySwitchResult.Invalid
        }
        return validated(values)?.let(RelaySwitchResult::Updated) ?: RelaySwitchResult.Invalid
    }
}
