/*
 * Serializes a RelayBuilderNip42 as its single mode field, so its encoding and size are exactly
 * those of RelayBuilderNip42Mode.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeRelayBuilderNip42: FfiConverterRustBuffer<RelayBuilderNip42> {
    override fun read(buf: ByteBuffer): RelayBuilderNip42 {
        // With only one field, reading the record is a single mode read at the current buffer
        // position.
        return RelayBuilderNip42(
            mode = FfiConverterTypeRelayBuilderNip42Mode.read(buf),
        )
    }

    override fun allocationSize(value: RelayBuilderNip42) = (
            FfiConverterTypeRelayBuilderNip42Mode.allocationSize(value.mode)
    )

    override fun write(value: RelayBuilderNip42, buf: ByteBuffer) {
        FfiConverterTypeRelayBuilderNip42Mode.write(value.mode, buf)
    }
}
