package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeRetentionKind : FfiConverterRustBuffer<RetentionKind>{
    override fun read(buf: ByteBuffer): RetentionKind {
        // The variant tag is a 4-byte Int numbered from 1, matching the values write puts; any
        // other tag throws rather than guessing a variant.
        return when(buf.getInt()) {
            1 -> RetentionKind.Single(
                FfiConverterULong.read(buf),
                )
            2 -> RetentionKind.Range(
                FfiConverterULong.read(buf),
                FfiConverterULong.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: RetentionKind) = when(value) {
        is RetentionKind.Single -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterULong.allocationSize(value.`single`)
            )
        }
        is RetentionKind.Range -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterULong.allocationSize(value.`start`)
                + FfiConverterULong.allocationSize(value.`end`)
            )
        }
    }

    override fun write(value: RetentionKind, buf: ByteBuffer) {
        when(value) {
            is RetentionKind.Single -> {
                buf.putInt(1)
                FfiConverterULong.write(value.`single`, buf)
                Unit
            }
            is RetentionKind.Range -> {
                buf.putInt(2)
                // Fields go in the same order read consumes them, start then end; changing either
                // side alone would misread every Range.
                FfiConverterULong.write(value.`start`, buf)
                FfiConverterULong.write(value.`end`, buf)
                Unit
            }
        }
    }
}
