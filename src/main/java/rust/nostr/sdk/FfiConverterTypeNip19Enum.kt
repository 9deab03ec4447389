/*
 * Encodes each Nip19Enum variant as a 4-byte integer tag followed by that variant's payload. write
 * puts the tag with putInt and then hands the payload to its own converter. read uses the tag to
 * choose which converter decodes the rest. allocationSize adds 4 bytes for the tag to the payload
 * size. The tag numbers 1 to 7 form the encoding that read and write must agree on.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeNip19Enum: FfiConverterRustBuffer<Nip19Enum> {
    override fun read(buf: ByteBuffer): Nip19Enum {
        // getInt reads the tag first, so the buffer position is already at the variant's data when
        // its converter runs. Any tag outside 1 to 7 falls to the else branch, which throws a
        // RuntimeException instead of returning a value.
        return when(buf.getInt()) {
            1 -> Nip19Enum.
                Secret(
                    FfiConverterTypeSecretKey.read(buf),
                )
            2 -> Nip19Enum.
                EncryptedSecret(
                    FfiConverterTypeEncryptedSecretKey.read(buf),
                )
            3 -> Nip19Enum.
                Pubkey(
                    FfiConverterTypePublicKey.read(buf),
                )
            4 -> Nip19Enum.
                Profile(
                    FfiConverterTypeNip19Profile.read(buf),
                )
            5 -> Nip19Enum.
                Note(
                    FfiConverterTypeEventId.read(buf),
                )
            6 -> Nip19Enum.
                Event(
                    FfiConverterTypeNip19Event.read(buf),
                )
            7 -> Nip19Enum.
                Addr(
                    FfiConverterTypeNip19Coordinate.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every branch is the payload size plus 4UL for the tag. For example, a Note whose EventId
     * converter reports N bytes takes N + 4 bytes.
     */
    override fun allocationSize(value: Nip19Enum): ULong {
            return when(value) {
                is Nip19Enum.Secret -> (
                    FfiConverterTypeSecretKey.allocationSize(value.nsec) + 4UL
                )
                is Nip19Enum.EncryptedSecret -> (
                    FfiConverterTypeEncryptedSecretKey.allocationSize(value.`val`) + 4UL
                )
                is Nip19Enum.Pubkey -> (
                    FfiConverterTypePublicKey.allocationSize(value.npub) + 4UL
                )
                is Nip19Enum.Profile -> (
                    FfiConverterTypeNip19Profile.allocationSize(value.nprofile) + 4UL
                )
                is Nip19Enum.Note -> (
                    FfiConverterTypeEventId.allocationSize(value.eventId) + 4UL
                )
                is Nip19Enum.Event -> (
                    FfiConverterTypeNip19Event.allocationSize(value.event) + 4UL
                )
                is Nip19Enum.Addr -> (
                    FfiConverterTypeNip19Coordinate.allocationSize(value.coordinate) + 4UL
                )
            }
    }

    override fun write(value: Nip19Enum, buf: ByteBuffer) {
            // A new variant needs a branch here, in allocationSize and in read, all using the same
            // new tag number.
            when(value) {
                is Nip19Enum.Secret -> {
                    buf.putInt(1)
                    FfiConverterTypeSecretKey.write(value.nsec, buf)
                }
                is Nip19Enum.EncryptedSecret -> {
                    buf.putInt(2)
                    FfiConverterTypeEncryptedSecretKey.write(value.`val`, buf)
                }
                is Nip19Enum.Pubkey -> {
                    buf.putInt(3)
                    FfiConverterTypePublicKey.write(value.npub, buf)
                }
                is Nip19Enum.Profile -> {
                    buf.putInt(4)
                    FfiConverterTypeNip19Profile.write(value.nprofile, buf)
                }
                is Nip19Enum.Note -> {
                    buf.putInt(5)
                    FfiConverterTypeEventId.write(value.eventId, buf)
                }
                is Nip19Enum.Event -> {
                    buf.putInt(6)
                    FfiConverterTypeNip19Event.write(value.event, buf)
                }
                is Nip19Enum.Addr -> {
                    buf.putInt(7)
                    FfiConverterTypeNip19Coordinate.write(value.coordinate, buf)
                }
            }
    }
}
