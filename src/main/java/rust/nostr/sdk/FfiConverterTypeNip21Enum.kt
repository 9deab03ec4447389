package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * Encodes a Nip21Enum as a 4-byte variant tag followed by that variant's single payload, delegated
 * to the payload's own converter.
 */
public object FfiConverterTypeNip21Enum : FfiConverterRustBuffer<Nip21Enum> {
    override fun read(buf: ByteBuffer): Nip21Enum {
        // The leading Int selects the variant. Tags 1 to 5 must match those in write, and the
        // payload follows directly after the tag. Any other tag throws with the buffer already 4
        // bytes past it.
        return when(buf.getInt()) {
            1 -> Nip21Enum.Pubkey(
                FfiConverterTypePublicKey.read(buf),
                )
            2 -> Nip21Enum.Profile(
                FfiConverterTypeNip19Profile.read(buf),
                )
            3 -> Nip21Enum.Note(
                FfiConverterTypeEventId.read(buf),
                )
            4 -> Nip21Enum.Event(
                FfiConverterTypeNip19Event.read(buf),
                )
            5 -> Nip21Enum.Addr(
                FfiConverterTypeNip19Coordinate.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Must equal the bytes write produces for the same value. For example, Pubkey needs 4 for the
     * tag plus whatever FfiConverterTypePublicKey reports for the key.
     */
    override fun allocationSize(value: Nip21Enum): ULong = when(value) {
        is Nip21Enum.Pubkey -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypePublicKey.allocationSize(value.`publicKey`)
            )
        }
        is Nip21Enum.Profile -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeNip19Profile.allocationSize(value.`profile`)
            )
        }
        is Nip21Enum.Note -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeEventId.allocationSize(value.`eventId`)
            )
        }
        is Nip21Enum.Event -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeNip19Event.allocationSize(value.`event`)
            )
        }
        is Nip21Enum.Addr -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeNip19Coordinate.allocationSize(value.`coordinate`)
            )
        }
    }

    override fun write(value: Nip21Enum, buf: ByteBuffer) {
        when(value) {
            is Nip21Enum.Pubkey -> {
                // The tag must precede the payload, because read dispatches on it before decoding
                // anything else. Renumbering a variant on only one side misreads all later bytes.
                buf.putInt(1)
                FfiConverterTypePublicKey.write(value.`publicKey`, buf)
                Unit
            }
            is Nip21Enum.Profile -> {
                buf.putInt(2)
                FfiConverterTypeNip19Profile.write(value.`profile`, buf)
                Unit
            }
            is Nip21Enum.Note -> {
                buf.putInt(3)
                FfiConverterTypeEventId.write(value.`eventId`, buf)
                Unit
            }
            is Nip21Enum.Event -> {
                buf.putInt(4)
                FfiConverterTypeNip19Event.write(value.`event`, buf)
                Unit
            }
            is Nip21Enum.Addr -> {
                buf.putInt(5)
                FfiConverterTypeNip19Coordinate.write(value.`coordinate`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression which should fail to compile if not exhaustive */ }
    }


}
