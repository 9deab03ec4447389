/*
 * Passes QueryPolicy objects across the boundary as 8-byte handles. lower stores the object in
 * handleMap and wraps the key it returns in a Pointer, while lift wraps an incoming pointer in
 * QueryPolicyImpl.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer
import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeQueryPolicy : FfiConverter<QueryPolicy, Pointer> {
    internal val handleMap = UniffiHandleMap<QueryPolicy>()

    override fun lower(value: QueryPolicy): Pointer {
        return Pointer(handleMap.insert(value))
    }

    override fun lift(value: Pointer): QueryPolicy {
        return QueryPolicyImpl(value)
    }

    /**
     * read and write go through lift and lower, so the buffer holds only the raw 8-byte pointer
     * value.
     */
    override fun read(buf: ByteBuffer): QueryPolicy {
        // Pointers are read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: QueryPolicy) = 8uL

    override fun write(value: QueryPolicy, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
