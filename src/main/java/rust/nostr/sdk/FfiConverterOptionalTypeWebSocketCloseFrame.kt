/*
 * Reads and writes a WebSocketCloseFrame that may be null, using a leading byte of 0 or 1 to mark
 * absence or presence before handing the body to FfiConverterTypeWebSocketCloseFrame.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeWebSocketCloseFrame: FfiConverterRustBuffer<WebSocketCloseFrame?> {
    override fun read(buf: ByteBuffer): WebSocketCloseFrame? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeWebSocketCloseFrame.read(buf)
    }

    override fun allocationSize(value: WebSocketCloseFrame?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeWebSocketCloseFrame.allocationSize(value)
        }
    }

    override fun write(value: WebSocketCloseFrame?, buf: ByteBuffer) {
        if (value == null) {
            // A null frame takes exactly this single byte, matching the 1UL from allocationSize.
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeWebSocketCloseFrame.write(value, buf)
        }
    }
}
