package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeSignerBackend : FfiConverterRustBuffer<SignerBackend>{
    override fun read(buf: ByteBuffer): SignerBackend {
        // Tags 1 to 3 are variants without fields; only tag 4, Custom, is followed by a string.
        // Unknown tags throw.
        return when(buf.getInt()) {
            1 -> SignerBackend.Keys
            2 -> SignerBackend.BrowserExtension
            3 -> SignerBackend.NostrConnect
            4 -> SignerBackend.Custom(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant costs the 4-byte tag; only Custom adds its string's size, so this must track
     * what write emits.
     */
    override fun allocationSize(value: SignerBackend) = when(value) {
        is SignerBackend.Keys -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SignerBackend.BrowserExtension -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SignerBackend.NostrConnect -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is SignerBackend.Custom -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`backend`)
            )
        }
    }

    override fun write(value: SignerBackend, buf: ByteBuffer) {
        when(value) {
            is SignerBackend.Keys -> {
                buf.putInt(1)
                Unit
            }
            is SignerBackend.BrowserExtension -> {
                buf.putInt(2)
                Unit
            }
            is SignerBackend.NostrConnect -> {
                buf.putInt(3)
                Unit
            }
            is SignerBackend.Custom -> {
                // Tag numbers here must stay in step with read; renumbering one side alone would
                // decode a different backend.
                buf.putInt(4)
                FfiConverterString.write(value.`backend`, buf)
                Unit
            }
        }
    }
}
