/*
 * Reads and writes GossipOptions as just its limits field, handing all encoding to the
 * GossipRelayLimits converter with no tag or extra bytes of its own.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeGossipOptions: FfiConverterRustBuffer<GossipOptions> {
    override fun read(buf: ByteBuffer): GossipOptions {
        return GossipOptions(
            FfiConverterTypeGossipRelayLimits.read(buf),
            )
    }

    override fun allocationSize(value: GossipOptions): ULong = (
            FfiConverterTypeGossipRelayLimits.allocationSize(value.`limits`)
    )

    override fun write(value: GossipOptions, buf: ByteBuffer) {
        FfiConverterTypeGossipRelayLimits.write(value.`limits`, buf)
    }
}
