/*
 * Converts Protocol values to and from a byte buffer. Each variant is stored as a 4-byte tag from
 * 1 to 5, and only Custom is followed by its string payload. read, write and allocationSize must
 * agree on this layout, so a new variant has to be added to all three with the same tag.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeProtocol : FfiConverterRustBuffer<Protocol> {
    override fun read(buf: ByteBuffer): Protocol {
        // Any tag outside 1..5 throws. For tag 5 the string is read right after the tag, so the
        // buffer must be positioned on it.
        return when(buf.getInt()) {
            1 -> Protocol.ActivityPub
            2 -> Protocol.AtProto
            3 -> Protocol.Rss
            4 -> Protocol.Web
            5 -> Protocol.Custom(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: Protocol): ULong {
        return when(value) {
            is Protocol.ActivityPub -> 4uL
            is Protocol.AtProto -> 4uL
            is Protocol.Rss -> 4uL
            is Protocol.Web -> 4uL
            is Protocol.Custom -> (
                4uL
                + FfiConverterString.allocationSize(value.custom)
            )
        }
    }

    override fun write(value: Protocol, buf: ByteBuffer) {
        when(value) {
            is Protocol.ActivityPub -> {
                buf.putInt(1)
                Unit
            }
            is Protocol.AtProto -> {
                buf.putInt(2)
                Unit
            }
            is Protocol.Rss -> {
                buf.putInt(3)
                Unit
            }
            is Protocol.Web -> {
                buf.putInt(4)
                Unit
            }
            is Protocol.Custom -> {
                buf.putInt(5)
                FfiConverterString.write(value.custom, buf)
                Unit
            }
        }
    }
}
