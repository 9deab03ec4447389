/*
 * Collects signer results into a list capped by count and by the UTF-8 size of its JSON encoding,
 * and serializes the list as a JSON array. Each append re-encodes the whole list plus the
 * candidate and keeps the entry only if both caps hold.
 */
package dev.dorvevel.cambium.nip55

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class NativeBatchResults(private val maxBytes: Int = MAX_RESULT_BYTES) {
    private val entries = mutableListOf<NativeSignerResult>()

    val size: Int get() = entries.size

    fun append(result: NativeSignerResult): Boolean {
        if (entries.size >= MAX_REQUESTS) return false
        val nextJson = Json.encodeToString(
            ListSerializer(NativeSignerResult.serializer()),
            (entries + result),
        )
        // With the default limit, keep 2048 bytes free for each slot still open, unless this entry is a rejection.
        val reserve = if (maxBytes == MAX_RESULT_BYTES && result.rejected != true) {
            (MAX_REQUESTS - 1 - entries.size) * 2048
        } else 0
        // With the default limit, the first non-rejected entry may reach 393216 − 31×2048 = 329728
        // bytes, and the last open slot gets no reserve.
        if (nextJson.toByteArray().size > (maxBytes - reserve)) return false
        entries += result
        return true
    }

    fun toJson(): String = Json.encodeToString(ListSerializer(NativeSignerResult.serializer()), entries)

    companion object {
        const val MAX_REQUESTS = 32
        const val MAX_INPUT_BYTES = 128 * 1024
        const val MAX_RESULT_BYTES = 384 * 1024
        const val MAX_ID_CHARS = 256
    }
}
