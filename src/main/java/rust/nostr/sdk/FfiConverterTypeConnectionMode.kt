/*
 * Converts ConnectionMode to and from a ByteBuffer as a 4-byte tag: 1 for Direct, which has no
 * payload, and 2 for Proxy, followed by its ip string and port.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

object FfiConverterTypeConnectionMode : FfiConverterRustBuffer<ConnectionMode> {
    override fun read(buf: ByteBuffer): ConnectionMode = when (buf.getInt()) {
        1 -> ConnectionMode.Direct
        2 -> ConnectionMode.Proxy(
            FfiConverterString.read(buf),
            FfiConverterUShort.read(buf),
        )

        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * Direct has no fields, so its size is 0 + 4 = 4 bytes, just the tag.
     */
    override fun allocationSize(value: ConnectionMode) = when (value) {
        is ConnectionMode.Direct -> (
            0UL
            )

        is ConnectionMode.Proxy -> (
            FfiConverterString.allocationSize(value.ip) +
                FfiConverterUShort.allocationSize(value.port)
            )
    } + 4UL

    override fun write(value: ConnectionMode, buf: ByteBuffer) {
        when (value) {
            is ConnectionMode.Direct -> {
                buf.putInt(1)
            }
            is ConnectionMode.Proxy -> {
                buf.putInt(2)
                // ip is written before port, the order read uses when building Proxy.
                FfiConverterString.write(value.ip, buf)
                FfiConverterUShort.write(value.port, buf)
            }
        }
    }
}
