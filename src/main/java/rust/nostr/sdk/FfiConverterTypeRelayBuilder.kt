/*
 * Moves RelayBuilder objects across the boundary as raw pointers. lower takes the pointer from
 * uniffiClonePointer, lift wraps a received pointer in a new RelayBuilder, and read and write
 * carry that pointer as an 8-byte long.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer
import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeRelayBuilder: FfiConverter<RelayBuilder, Pointer> {
    override fun lower(value: RelayBuilder): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): RelayBuilder {
        return RelayBuilder(value)
    }

    override fun read(buf: ByteBuffer): RelayBuilder {
        // Pointers are read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: RelayBuilder) = 8uL

    override fun write(value: RelayBuilder, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
