/*
 * Turns a Nip55Request into a RequestPresentation, a short summary plus optional details text, for
 * showing the request before it is carried out. describe dispatches on the request type. Crypto
 * requests get their counterparty key checked. Sign-event requests have their JSON parsed and
 * strictly validated, then rendered into a bounded, sanitised multi-line preview. Malformed input
 * gives a fixed invalid presentation instead of throwing, and the constants cap input size,
 * content, tag count, tag fields and total details length.
 */
package dev.dorvevel.cambium.nip55

import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

object RequestPresenter {
    /**
     * Compared with the raw string length before parsing, so oversized input never reaches the
     * JSON parser.
     */
    private const val MAX_EVENT_LENGTH = 256 * 1024
    private const val MAX_CONTENT_LENGTH = 1_200
    private const val MAX_TAGS = 16
    private const val MAX_TAG_FIELDS = 6
    private const val MAX_TAG_FIELD_LENGTH = 120
    /**
     * Public, and applied to the whole finished details string, so the closing notice can itself
     * be cut off.
     */
    const val MAX_DETAILS_LENGTH = 8_192
    /**
     * Used with matches, which needs the whole string to be exactly 64 hex digits in either case;
     * keys are shown lowercased.
     */
    private val PUBLIC_KEY = Regex("[0-9a-fA-F]{64}")

    // Kinds whose content is private, encrypted or app-specific and is therefore hidden from the preview.
    private val OPAQUE_KINDS = setOf(4, 13, 14, 1059, 30078, 31234)

    fun describe(request: Nip55Request): RequestPresentation {
        return when (request) {
            is Nip55Request.GetPublicKey -> RequestPresentation(
                summary = "Share your public identity",
                details = null,
            )
            is Nip55Request.SignEvent -> describeEvent(request.eventJson)
            is Nip55Request.Nip04Encrypt -> describeCryptoAccess(
                summary = "Encrypt a message using NIP-04",
                counterparty = request.pubkeyHex,
            )
            is Nip55Request.Nip04Decrypt -> describeCryptoAccess(
                summary = "Decrypt a message using NIP-04",
                counterparty = request.pubkeyHex,
            )
            is Nip55Request.Nip44Encrypt -> describeCryptoAccess(
                summary = "Encrypt a message using NIP-44",
                counterparty = request.pubkeyHex,
            )
            is Nip55Request.Nip44Decrypt -> describeCryptoAccess(
                summary = "Decrypt a message using NIP-44",
                counterparty = request.pubkeyHex,
            )
            is Nip55Request.DecryptZapEvent -> RequestPresentation(
                summary = "Decrypt a private zap sent to your identity",
                details = "Only the recipient path is supported. The encrypted zap contents are not shown in this preview.",
            )
        }
    }

    private fun describeCryptoAccess(summary: String, counterparty: String): RequestPresentation {
        val details = if (PUBLIC_KEY.matches(counterparty)) {
            "Counterparty public key: ${counterparty.lowercase(Locale.ROOT)}\nMessage contents are not shown in this preview."
        } else {
            "The counterparty public key is invalid. Message contents are not shown in this preview."
        }
        return RequestPresentation(summary, details)
    }

    private fun describeEvent(rawEvent: String): RequestPresentation {
        // Length is counted in UTF-16 chars, not bytes.
        if (rawEvent.length > MAX_EVENT_LENGTH) {
            return RequestPresentation(
                summary = "Sign a Nostr event too large to preview",
                details = "Event details exceed the preview limit.",
            )
        }

        fun invalid() = RequestPresentation(
            summary = "Invalid Nostr event",
            details = "The event cannot be read as a valid signing request.",
        )

        // A parse exception becomes null through runCatching, and valid JSON that is not an
        // object, such as an array, becomes null through the safe cast.
        val event = runCatching { Json.parseToJsonElement(rawEvent) as? JsonObject }
            .getOrNull() ?: return invalid()

        // Kind and content are required; optional fields that are present but
        // malformed also make the event invalid.
        val kindPrimitive = event["kind"] as? JsonPrimitive ?: return invalid()
        // Rejects a quoted kind such as "1"; a number like 1.5 or 70000 fails the next line and is
        // also invalid.
        if (kindPrimitive.isString) return invalid()
        val kind = kindPrimitive.intOrNull?.takeIf { it in 0..65_535 } ?: return invalid()

        val contentPrimitive = event["content"] as? JsonPrimitive ?: return invalid()
        // A JSON null is a primitive that is not a string, so it is rejected here like a number.
        if (!contentPrimitive.isString) return invalid()
        val content = contentPrimitive.content

        // An absent pubkey stays null and is shown as the selected signer; one that is present
        // must be a full 64-hex string.
        val pubkey = event["pubkey"]?.let { element ->
            val primitive = element as? JsonPrimitive ?: return invalid()
            if (!primitive.isString || !PUBLIC_KEY.matches(primitive.content)) return invalid()
            primitive.content
        }

        // Same pattern: absent gives null, while a string, non-integer or negative value makes the
        // event invalid.
        val createdAt = event["created_at"]?.let { element ->
            val primitive = element as? JsonPrimitive ?: return invalid()
            if (primitive.isString) return invalid()
            val value = primitive.longOrNull ?: return invalid()
            if (value < 0L) return invalid()
            value
        }

        // A missing tags field means no tags, but each tag present must be an array holding only
        // strings. This check is what lets the unchecked casts further down succeed.
        val tags = event["tags"]?.let { it as? JsonArray ?: return invalid() } ?: JsonArray(emptyList())
        tags.forEach { tag ->
            val fields = tag as? JsonArray ?: return invalid()
            fields.forEach { field ->
                val value = field as? JsonPrimitive ?: return invalid()
                if (!value.isString) return invalid()
            }
        }
        // firstOrNull copes with an empty tag such as [], which passes validation.
        val hasEncryptedTag = tags.any { tag ->
            (tag as JsonArray).firstOrNull()?.jsonPrimitive?.content == "encrypted"
        }
        // Either condition hides the content, so an "encrypted" tag hides the content of any kind.
        val opaqueContent = kind in OPAQUE_KINDS || hasEncryptedTag

        val details = buildString {
            appendLine("Kind: $kind")
            appendLine("Author: ${pubkey?.lowercase(Locale.ROOT) ?: "selected signer identity"}")
            appendLine("Created at (Unix seconds): ${createdAt ?: "set when signing"}")
            appendLine("Content:")
            if (opaqueContent) {
                append("Hidden: this event carries private, encrypted or app-specific data.")
            } else {
                // Content over 1,200 chars is cut and gets a trailing ellipsis; empty content is
                // shown as "(empty)".
                append(content.sanitiseForDisplay(MAX_CONTENT_LENGTH).ifEmpty { "(empty)" })
            }
            appendLine()
            // Reports the full tag count, even when only the first MAX_TAGS tags are listed.
            appendLine("Tags: ${tags.size}")
            tags.take(MAX_TAGS).forEach { tag ->
                val fields = tag as JsonArray
                val tagName = (fields.firstOrNull() as? JsonPrimitive)?.content
                // For an empty tag tagName is null, and the tag renders as a blank line.
                if (tagName == "anon" || tagName == "encrypted") {
                    appendLine("${tagName.sanitiseForDisplay(MAX_TAG_FIELD_LENGTH)}: (private data hidden)")
                    return@forEach
                }
                val visibleFields = fields.take(MAX_TAG_FIELDS).joinToString(" | ") { field ->
                    val value = (field as JsonPrimitive).content
                    value.sanitiseForDisplay(MAX_TAG_FIELD_LENGTH)
                }
                // For example, a tag of 8 fields shows its first 6 followed by " | …".
                val suffix = if (fields.size > MAX_TAG_FIELDS) " | …" else ""
                appendLine(visibleFields + suffix)
            }
            if (tags.size > MAX_TAGS) appendLine("… further tags omitted")
            append("This is a shortened preview. Heartwood validates the signing request.")
        }.take(MAX_DETAILS_LENGTH)
        // The summary depends only on kind, so hidden events still get a kind-specific title.
        return RequestPresentation(summaryFor(kind), details)
    }

    private fun summaryFor(kind: Int): String {
        return when (kind) {
            0 -> "Update your public profile"
            1 -> "Publish a text note"
            3 -> "Update your follow list"
            4 -> "Sign an encrypted direct message"
            5 -> "Request deletion of Nostr events"
            6, 16 -> "Repost a Nostr event"
            7 -> "React to a Nostr event"
            13 -> "Sign an encrypted seal"
            14 -> "Sign a private chat message"
            1059 -> "Sign a gift-wrapped private event"
            10002 -> "Update your relay list"
            22242 -> "Authenticate with a Nostr relay"
            27235 -> "Authorise an HTTP request"
            30078 -> "Sign app-specific data"
            31234 -> "Save an encrypted draft"
            9734 -> "Sign a zap request"
            9735 -> "Sign a zap receipt"
            else -> "Sign a Nostr event (kind $kind)"
        }
    }

    /**
     * Truncates first and sanitises afterwards. The ellipsis is decided from the original length:
     * "abcdef" with limit 3 gives "abc…".
     */
    private fun String.sanitiseForDisplay(limit: Int): String {
        val shortened = take(limit)
        val sanitised = buildString {
            shortened.forEach { character ->
                val type = Character.getType(character)
                // Newlines and other controls, format characters such as zero-width and direction
                // marks, and Unicode line or paragraph separators each become a single space.
                // Because of this, text cannot start new lines of its own in the preview.
                val dangerous = Character.isISOControl(character) ||
                    type == Character.FORMAT.toInt() ||
                    type == Character.LINE_SEPARATOR.toInt() ||
                    type == Character.PARAGRAPH_SEPARATOR.toInt()
                append(if (dangerous) ' ' else character)
            }
        }
        return sanitised + if (length > limit) "…" else ""
    }
}
