/*
 * Serializes a RateLimit as its two fields back to back, maxReqs and then notesPerMinute, each
 * handled by the matching unsigned-integer converter.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeRateLimit: FfiConverterRustBuffer<RateLimit> {
    override fun read(buf: ByteBuffer): RateLimit {
        // Fields are read in the same order write emits them, and swapping the order on one side
        // alone would misread the buffer.
        return RateLimit(
            maxReqs = FfiConverterULong.read(buf),
            notesPerMinute = FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: RateLimit) = (
            FfiConverterULong.allocationSize(value.maxReqs) +
            FfiConverterUInt.allocationSize(value.notesPerMinute)
    )

    override fun write(value: RateLimit, buf: ByteBuffer) {
        FfiConverterULong.write(value.maxReqs, buf)
        FfiConverterUInt.write(value.notesPerMinute, buf)
    }
}
