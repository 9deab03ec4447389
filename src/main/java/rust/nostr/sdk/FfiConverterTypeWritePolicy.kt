/*
 * Converts WritePolicy values to and from native pointers. Lowering stores the object in a handle
 * map and passes the handle as a pointer, while lifting wraps an incoming pointer in
 * WritePolicyImpl.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer

import java.nio.ByteBuffer

public object FfiConverterTypeWritePolicy: FfiConverter<WritePolicy, Pointer> {
    internal val handleMap = UniffiHandleMap<WritePolicy>()

    override fun lower(value: WritePolicy): Pointer = Pointer(handleMap.insert(value))

    override fun lift(value: Pointer): WritePolicy {
        return WritePolicyImpl(value)
    }

    override fun read(buf: ByteBuffer): WritePolicy {
        // Pointers are always read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    /**
     * Matches the 8-byte long that read and write use.
     */
    override fun allocationSize(value: WritePolicy) = 8UL

    override fun write(value: WritePolicy, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
