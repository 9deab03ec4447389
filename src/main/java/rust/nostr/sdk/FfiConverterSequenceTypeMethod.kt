/*
 * Serializes a list of Method values as a 4-byte length followed by each element through
 * FfiConverterTypeMethod, in list order; read rebuilds the list in that same order.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeMethod: FfiConverterRustBuffer<List<Method>> {
    override fun read(buf: ByteBuffer): List<Method> {
        // The count comes first, so List(len) calls the element reader exactly len times.
        val len = buf.getInt()
        return List<Method>(len) {
            FfiConverterTypeMethod.read(buf)
        }
    }

    override fun allocationSize(value: List<Method>): ULong {
        val sizeForLength = 4UL
        // Example: three items of 5 bytes each give 4 + 15 = 19 bytes.
        val sizeForItems = value.map { FfiConverterTypeMethod.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Method>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeMethod.write(it, buf)
        }
    }
}
