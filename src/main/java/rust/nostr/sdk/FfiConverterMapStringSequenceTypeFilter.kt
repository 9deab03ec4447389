/*
 * Converts a map from strings to lists of filters to and from a byte buffer. The layout is a
 * 4-byte entry count followed by each key and then its list, with lists delegated to
 * FfiConverterSequenceTypeFilter. Read, write and allocationSize must stay in step.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterMapStringSequenceTypeFilter: FfiConverterRustBuffer<Map<kotlin.String, List<Filter>>> {
    override fun read(buf: ByteBuffer): Map<kotlin.String, List<Filter>> {
        // The count drives the loop, and a repeated key overwrites the earlier entry.
        val len = buf.getInt()
        return buildMap<kotlin.String, List<Filter>>(len) {
            for (i in 0 until len) {
                val k = FfiConverterString.read(buf)
                val v = FfiConverterSequenceTypeFilter.read(buf)
                this[k] = v
            }
        }
    }

    override fun allocationSize(value: Map<kotlin.String, List<Filter>>): ULong {
        // Example: an empty map needs just these 4 bytes, and each entry adds its string size plus
        // its list size.
        val spaceForMapSize = 4UL
        val spaceForChildren = value.map { (k, v) ->
            FfiConverterString.allocationSize(k) +
            FfiConverterSequenceTypeFilter.allocationSize(v)
        }.sum()
        return spaceForMapSize + spaceForChildren
    }

    override fun write(value: Map<kotlin.String, List<Filter>>, buf: ByteBuffer) {
        // Entries are written in the map's own iteration order, which read reproduces.
        buf.putInt(value.size)
        value.forEach { (k, v) ->
            FfiConverterString.write(k, buf)
            FfiConverterSequenceTypeFilter.write(v, buf)
        }
    }
}
