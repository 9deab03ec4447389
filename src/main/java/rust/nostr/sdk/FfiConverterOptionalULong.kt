/*
 * Maps a nullable ULong onto the buffer as a one-byte tag plus, when non-null, the bytes from
 * FfiConverterULong; read mirrors write by checking the tag first.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterOptionalULong: FfiConverterRustBuffer<ULong?> {
    override fun read(buf: ByteBuffer): ULong? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterULong.read(buf)
    }

    override fun allocationSize(value: ULong?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterULong.allocationSize(value)
        }
    }

    override fun write(value: ULong?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag must come before the value so read can decide before touching it.
            buf.put(1)
            FfiConverterULong.write(value, buf)
        }
    }
}
