/*
 * Converts a map from strings to maps of relay URLs to filter lists to and from a byte buffer. The
 * layout is a 4-byte entry count, then each key followed by its value, with values delegated to
 * FfiConverterMapTypeRelayUrlSequenceTypeFilter. Read, write and allocationSize must all follow
 * this same order and sizing.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterMapStringMapTypeRelayUrlSequenceTypeFilter: FfiConverterRustBuffer<Map<kotlin.String, Map<RelayUrl, List<Filter>>>> {
    override fun read(buf: ByteBuffer): Map<kotlin.String, Map<RelayUrl, List<Filter>>> {
        // Entries are read in written order, and a repeated key keeps the last value read.
        val len = buf.getInt()
        return buildMap<kotlin.String, Map<RelayUrl, List<Filter>>>(len) {
            for (i in 0 until len) {
                val k = FfiConverterString.read(buf)
                val v = FfiConverterMapTypeRelayUrlSequenceTypeFilter.read(buf)
                this[k] = v
            }
        }
    }

    override fun allocationSize(value: Map<kotlin.String, Map<RelayUrl, List<Filter>>>): ULong {
        // Example: an empty map takes only these 4 count bytes, and each entry adds its key's size
        // plus its nested map's size.
        val spaceForMapSize = 4UL
        val spaceForChildren = value.map { (k, v) ->
            FfiConverterString.allocationSize(k) +
            FfiConverterMapTypeRelayUrlSequenceTypeFilter.allocationSize(v)
        }.sum()
        return spaceForMapSize + spaceForChildren
    }

    override fun write(value: Map<kotlin.String, Map<RelayUrl, List<Filter>>>, buf: ByteBuffer) {
        // The count written here must equal the number of entries that follow, or read would
        // misparse the rest of the buffer.
        buf.putInt(value.size)
        value.forEach { (k, v) ->
            FfiConverterString.write(k, buf)
            FfiConverterMapTypeRelayUrlSequenceTypeFilter.write(v, buf)
        }
    }
}
