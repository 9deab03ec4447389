/*
 * Serializes TagKind values into a ByteBuffer and back, as a 4-byte int discriminant that is
 * followed by a payload for only two variants. The numbers run from 1 to 62 in one fixed order
 * that read and write must share: read maps a number to a variant, write maps the variant back to
 * the same number, and allocationSize reports exactly how many bytes write emits for it.
 * SingleLetter and Unknown pass their payloads to FfiConverterTypeSingleLetterTag and
 * FfiConverterString, which work on the same buffer starting right after the discriminant.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * Stateless singleton: every method works only on the value and buffer passed in, and moves the
 * buffer's position forward as it reads or writes.
 */
public object FfiConverterTypeTagKind: FfiConverterRustBuffer<TagKind> {
    /**
     * Decodes one TagKind starting at the buffer's current position and leaves the position just
     * past it, so the caller can go on to read whatever follows.
     */
    override fun read(buf: ByteBuffer): TagKind {
        
            // getInt consumes four bytes in the buffer's current byte order. For example, the int
            // 15 yields Title and consumes no further bytes, while 61 or 62 go on to read a
            // payload.
            return when(buf.getInt()) {
            1 -> TagKind.Alt
            2 -> TagKind.Client
            3 -> TagKind.Commit
            4 -> TagKind.Dependency
            5 -> TagKind.Extension
            6 -> TagKind.License
            7 -> TagKind.Maintainers
            8 -> TagKind.Protected
            9 -> TagKind.RelayUrl
            10 -> TagKind.Nonce
            11 -> TagKind.ContentWarning
            12 -> TagKind.Expiration
            13 -> TagKind.Subject
            14 -> TagKind.Challenge
            15 -> TagKind.Title
            16 -> TagKind.Image
            17 -> TagKind.Thumb
            18 -> TagKind.Summary
            19 -> TagKind.PublishedAt
            20 -> TagKind.Description
            21 -> TagKind.Bolt11
            22 -> TagKind.Preimage
            23 -> TagKind.Relays
            24 -> TagKind.Amount
            25 -> TagKind.Lnurl
            26 -> TagKind.MlsProtocolVersion
            27 -> TagKind.MlsCiphersuite
            28 -> TagKind.MlsExtensions
            29 -> TagKind.Name
            30 -> TagKind.Option
            31 -> TagKind.Url
            32 -> TagKind.Aes256Gcm
            33 -> TagKind.Size
            34 -> TagKind.Dim
            35 -> TagKind.File
            36 -> TagKind.Magnet
            37 -> TagKind.Blurhash
            38 -> TagKind.Streaming
            39 -> TagKind.Recording
            40 -> TagKind.Server
            41 -> TagKind.Starts
            42 -> TagKind.Ends
            43 -> TagKind.Status
            44 -> TagKind.CurrentParticipants
            45 -> TagKind.TotalParticipants
            46 -> TagKind.Tracker
            47 -> TagKind.Method
            48 -> TagKind.Payload
            49 -> TagKind.Anon
            50 -> TagKind.Proxy
            51 -> TagKind.Emoji
            52 -> TagKind.Encrypted
            53 -> TagKind.Repository
            54 -> TagKind.Request
            55 -> TagKind.Runtime
            56 -> TagKind.PollType
            57 -> TagKind.Response
            58 -> TagKind.Web
            59 -> TagKind.Word
            60 -> TagKind.Head
            // The single-letter payload starts right after the discriminant, so it can only be
            // read once getInt has moved the position past the four tag bytes.
            61 -> TagKind.SingleLetter(
                FfiConverterTypeSingleLetterTag.read(buf),
                )
            // The Unknown variant carries its text as a string payload, read the same way as
            // SingleLetter's. Any number outside 1..62, including 0 or a negative value, falls to
            // the else branch and throws without returning a partial value.
            62 -> TagKind.Unknown(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    /**
     * Must equal the byte count write produces for the same value. Every variant without a payload
     * costs just the 4-byte discriminant, and the two payload variants add their nested
     * converter's size, so Unknown costs 4 plus whatever FfiConverterString reports for its text.
     */
    override fun allocationSize(value: TagKind): ULong = when(value) {
        is TagKind.Alt -> 4UL
        is TagKind.Client -> 4UL
        is TagKind.Commit -> 4UL
        is TagKind.Dependency -> 4UL
        is TagKind.Extension -> 4UL
        is TagKind.License -> 4UL
        is TagKind.Maintainers -> 4UL
        is TagKind.Protected -> 4UL
        is TagKind.RelayUrl -> 4UL
        is TagKind.Nonce -> 4UL
        is TagKind.ContentWarning -> 4UL
        is TagKind.Expiration -> 4UL
        is TagKind.Subject -> 4UL
        is TagKind.Challenge -> 4UL
        is TagKind.Title -> 4UL
        is TagKind.Image -> 4UL
        is TagKind.Thumb -> 4UL
        is TagKind.Summary -> 4UL
        is TagKind.PublishedAt -> 4UL
        is TagKind.Description -> 4UL
        is TagKind.Bolt11 -> 4UL
        is TagKind.Preimage -> 4UL
        is TagKind.Relays -> 4UL
        is TagKind.Amount -> 4UL
        is TagKind.Lnurl -> 4UL
        is TagKind.MlsProtocolVersion -> 4UL
        is TagKind.MlsCiphersuite -> 4UL
        is TagKind.MlsExtensions -> 4UL
        is TagKind.Name -> 4UL
        is TagKind.Option -> 4UL
        is TagKind.Url -> 4UL
        is TagKind.Aes256Gcm -> 4UL
        is TagKind.Size -> 4UL
        is TagKind.Dim -> 4UL
        is TagKind.File -> 4UL
        is TagKind.Magnet -> 4UL
        is TagKind.Blurhash -> 4UL
        is TagKind.Streaming -> 4UL
        is TagKind.Recording -> 4UL
        is TagKind.Server -> 4UL
        is TagKind.Starts -> 4UL
        is TagKind.Ends -> 4UL
        is TagKind.Status -> 4UL
        is TagKind.CurrentParticipants -> 4UL
        is TagKind.TotalParticipants -> 4UL
        is TagKind.Tracker -> 4UL
        is TagKind.Method -> 4UL
        is TagKind.Payload -> 4UL
        is TagKind.Anon -> 4UL
        is TagKind.Proxy -> 4UL
        is TagKind.Emoji -> 4UL
        is TagKind.Encrypted -> 4UL
        is TagKind.Repository -> 4UL
        is TagKind.Request -> 4UL
        is TagKind.Runtime -> 4UL
        is TagKind.PollType -> 4UL
        is TagKind.Response -> 4UL
        is TagKind.Web -> 4UL
        is TagKind.Word -> 4UL
        is TagKind.Head -> 4UL
        is TagKind.SingleLetter -> (
            4UL
            + FfiConverterTypeSingleLetterTag.allocationSize(value.singleLetter)
        )
        is TagKind.Unknown -> (
            4UL
            + FfiConverterString.allocationSize(value.unknown)
        )
    }

    /**
     * Writes the discriminant first and then any payload, the same order read expects. For
     * example, Alt writes only the int 1, four bytes in total, matching its allocationSize of 4.
     */
    override fun write(value: TagKind, buf: ByteBuffer) {
        // Each branch ends with Unit so that all branches share one type once the trailing let
        // turns this when into an expression.
        when(value) {
            is TagKind.Alt -> {
                buf.putInt(1)
                Unit
            }
            is TagKind.Client -> {
                buf.putInt(2)
                Unit
            }
            is TagKind.Commit -> {
                buf.putInt(3)
                Unit
            }
            is TagKind.Dependency -> {
                buf.putInt(4)
                Unit
            }
            is TagKind.Extension -> {
                buf.putInt(5)
                Unit
            }
            is TagKind.License -> {
                buf.putInt(6)
                Unit
            }
            is TagKind.Maintainers -> {
                buf.putInt(7)
                Unit
            }
            is TagKind.Protected -> {
                buf.putInt(8)
                Unit
            }
            is TagKind.RelayUrl -> {
                buf.putInt(9)
                Unit
            }
            is TagKind.Nonce -> {
                buf.putInt(10)
                Unit
            }
            is TagKind.ContentWarning -> {
                buf.putInt(11)
                Unit
            }
            is TagKind.Expiration -> {
                buf.putInt(12)
                Unit
            }
            is TagKind.Subject -> {
                buf.putInt(13)
                Unit
            }
            is TagKind.Challenge -> {
                buf.putInt(14)
                Unit
            }
            is TagKind.Title -> {
                buf.putInt(15)
                Unit
            }
            is TagKind.Image -> {
                buf.putInt(16)
                Unit
            }
            is TagKind.Thumb -> {
                buf.putInt(17)
                Unit
            }
            is TagKind.Summary -> {
                buf.putInt(18)
                Unit
            }
            is TagKind.PublishedAt -> {
                buf.putInt(19)
                Unit
            }
            is TagKind.Description -> {
                buf.putInt(20)
                Unit
            }
            is TagKind.Bolt11 -> {
                buf.putInt(21)
                Unit
            }
            is TagKind.Preimage -> {
                buf.putInt(22)
                Unit
            }
            is TagKind.Relays -> {
                buf.putInt(23)
                Unit
            }
            is TagKind.Amount -> {
                buf.putInt(24)
                Unit
            }
            is TagKind.Lnurl -> {
                buf.putInt(25)
                Unit
            }
            is TagKind.MlsProtocolVersion -> {
                buf.putInt(26)
                Unit
            }
            is TagKind.MlsCiphersuite -> {
                buf.putInt(27)
                Unit
            }
            is TagKind.MlsExtensions -> {
                buf.putInt(28)
                Unit
            }
            is TagKind.Name -> {
                buf.putInt(29)
                Unit
            }
            is TagKind.Option -> {
                buf.putInt(30)
                Unit
            }
            is TagKind.Url -> {
                buf.putInt(31)
                Unit
            }
            is TagKind.Aes256Gcm -> {
                buf.putInt(32)
                Unit
            }
            is TagKind.Size -> {
                buf.putInt(33)
                Unit
            }
            is TagKind.Dim -> {
                buf.putInt(34)
                Unit
            }
            is TagKind.File -> {
                buf.putInt(35)
                Unit
            }
            is TagKind.Magnet -> {
                buf.putInt(36)
                Unit
            }
            is TagKind.Blurhash -> {
                buf.putInt(37)
                Unit
            }
            is TagKind.Streaming -> {
                buf.putInt(38)
                Unit
            }
            is TagKind.Recording -> {
                buf.putInt(39)
                Unit
            }
            is TagKind.Server -> {
                buf.putInt(40)
                Unit
            }
            is TagKind.Starts -> {
                buf.putInt(41)
                Unit
            }
            is TagKind.Ends -> {
                buf.putInt(42)
                Unit
            }
            is TagKind.Status -> {
                buf.putInt(43)
                Unit
            }
            is TagKind.CurrentParticipants -> {
                buf.putInt(44)
                Unit
            }
            is TagKind.TotalParticipants -> {
                buf.putInt(45)
                Unit
            }
            is TagKind.Tracker -> {
                buf.putInt(46)
                Unit
            }
            is TagKind.Method -> {
                buf.putInt(47)
                Unit
            }
            is TagKind.Payload -> {
                buf.putInt(48)
                Unit
            }
            is TagKind.Anon -> {
                buf.putInt(49)
                Unit
            }
            is TagKind.Proxy -> {
                buf.putInt(50)
                Unit
            }
            is TagKind.Emoji -> {
                buf.putInt(51)
                Unit
            }
            is TagKind.Encrypted -> {
                buf.putInt(52)
                Unit
            }
            is TagKind.Repository -> {
                buf.putInt(53)
                Unit
            }
            is TagKind.Request -> {
                buf.putInt(54)
                Unit
            }
            is TagKind.Runtime -> {
                buf.putInt(55)
                Unit
            }
            is TagKind.PollType -> {
                buf.putInt(56)
                Unit
            }
            is TagKind.Response -> {
                buf.putInt(57)
                Unit
            }
            is TagKind.Web -> {
                buf.putInt(58)
                Unit
            }
            is TagKind.Word -> {
                buf.putInt(59)
                Unit
            }
            is TagKind.Head -> {
                buf.putInt(60)
                Unit
            }
            is TagKind.SingleLetter -> {
                // The discriminant 61 comes before the SingleLetterTag encoding. Swapping these
                // two writes would make read take the payload's first bytes as the tag number.
                buf.putInt(61)
                FfiConverterTypeSingleLetterTag.write(value.singleLetter, buf)
                Unit
            }
            is TagKind.Unknown -> {
                // 62 is the last number in use. A variant added to TagKind makes write and
                // allocationSize fail to compile until it gets a branch, but read has no such
                // check and has to be given the matching number by hand.
                buf.putInt(62)
                FfiConverterString.write(value.unknown, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
