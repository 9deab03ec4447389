/*
 * Serializes an optional WebSocketAdapterWrapper by putting a presence byte before the encoding
 * from FfiConverterTypeWebSocketAdapterWrapper, and undoes this on read; allocationSize, write and
 * read must agree on that one-byte prefix.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeWebSocketAdapterWrapper: FfiConverterRustBuffer<WebSocketAdapterWrapper?> {
    override fun read(buf: ByteBuffer): WebSocketAdapterWrapper? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeWebSocketAdapterWrapper.read(buf)
    }

    override fun allocationSize(value: WebSocketAdapterWrapper?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // Example: if the wrapper itself needs 8 bytes, 9 are reserved.
            return 1UL + FfiConverterTypeWebSocketAdapterWrapper.allocationSize(value)
        }
    }

    override fun write(value: WebSocketAdapterWrapper?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeWebSocketAdapterWrapper.write(value, buf)
        }
    }
}
