/*
 * Serializes WebSocketMessage values into a ByteBuffer and back, as a 4-byte int discriminant from
 * 1 to 5 followed by that variant's payload. Text carries a string, Binary, Ping and Pong each
 * carry a byte array, and Close carries a frame handled by an optional-frame converter. read,
 * write and allocationSize must use the same numbers and payload converters, so that a written
 * message reads back as the same variant.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeWebSocketMessage : FfiConverterRustBuffer<WebSocketMessage> {
    override fun read(buf: ByteBuffer): WebSocketMessage {
        
            // Reads the discriminant first, then hands over the buffer, now positioned at the
            // payload, to the matching converter. Any number other than 1 to 5 throws.
            return when (buf.getInt()) {
            1 -> WebSocketMessage.Text(
                FfiConverterString.read(buf),
                )
            2 -> WebSocketMessage.Binary(
                FfiConverterByteArray.read(buf),
                )
            3 -> WebSocketMessage.Ping(
                FfiConverterByteArray.read(buf),
                )
            4 -> WebSocketMessage.Pong(
                FfiConverterByteArray.read(buf),
                )
            // The frame is decoded by the optional-frame converter, which decides how an absent
            // frame is laid out in the bytes.
            5 -> WebSocketMessage.Close(
                FfiConverterOptionalTypeWebSocketCloseFrame.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    /**
     * Ping and Pong share Binary's size, 4 bytes plus the byte array's own size. They differ from
     * it only in discriminant, 3 and 4 against 2.
     */
    override fun allocationSize(value: WebSocketMessage): ULong = when(value) {
        is WebSocketMessage.Text -> (
            4UL
            + FfiConverterString.allocationSize(value.text)
        )
        is WebSocketMessage.Binary -> (
            4UL
            + FfiConverterByteArray.allocationSize(value.bytes)
        )
        is WebSocketMessage.Ping -> (
            4UL
            + FfiConverterByteArray.allocationSize(value.bytes)
        )
        is WebSocketMessage.Pong -> (
            4UL
            + FfiConverterByteArray.allocationSize(value.bytes)
        )
        is WebSocketMessage.Close -> (
            4UL
            + FfiConverterOptionalTypeWebSocketCloseFrame.allocationSize(value.frame)
        )
    }

    /**
     * The payload is written after the discriminant, matching read's order. For example, Ping
     * writes the int 3 and then its bytes through FfiConverterByteArray.
     */
    override fun write(value: WebSocketMessage, buf: ByteBuffer) {
        when(value) {
            is WebSocketMessage.Text -> {
                buf.putInt(1)
                FfiConverterString.write(value.text, buf)
                Unit
            }
            is WebSocketMessage.Binary -> {
                buf.putInt(2)
                FfiConverterByteArray.write(value.bytes, buf)
                Unit
            }
            is WebSocketMessage.Ping -> {
                buf.putInt(3)
                FfiConverterByteArray.write(value.bytes, buf)
                Unit
            }
            is WebSocketMessage.Pong -> {
                buf.putInt(4)
                FfiConverterByteArray.write(value.bytes, buf)
                Unit
            }
            is WebSocketMessage.Close -> {
                buf.putInt(5)
                FfiConverterOptionalTypeWebSocketCloseFrame.write(value.frame, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
