/*
 * Carries a nullable WebSocketMessage across the buffer: write emits a flag byte and then the
 * message only if it is non-null, and read consumes the flag and stops early on 0.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeWebSocketMessage: FfiConverterRustBuffer<WebSocketMessage?> {
    override fun read(buf: ByteBuffer): WebSocketMessage? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // The flag byte is already consumed, so the buffer sits at the message's first byte.
        return FfiConverterTypeWebSocketMessage.read(buf)
    }

    override fun allocationSize(value: WebSocketMessage?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeWebSocketMessage.allocationSize(value)
        }
    }

    override fun write(value: WebSocketMessage?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeWebSocketMessage.write(value, buf)
        }
    }
}
