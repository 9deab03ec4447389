/*
 * Encodes RelayBuilderNip42Mode as a 4-byte value equal to its ordinal plus one, so the stored
 * numbers start at 1 and follow the declaration order of the constants.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeRelayBuilderNip42Mode: FfiConverterRustBuffer<RelayBuilderNip42Mode> {
    override fun read(buf: ByteBuffer) = try {
        // A stored 1 maps to index 0, the first constant. A 0, or a value past the last constant,
        // gives an out-of-range index, which is rethrown as a RuntimeException.
        RelayBuilderNip42Mode.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: RelayBuilderNip42Mode) = 4uL

    override fun write(value: RelayBuilderNip42Mode, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
