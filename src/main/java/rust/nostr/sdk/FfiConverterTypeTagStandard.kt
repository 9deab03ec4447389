package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * Converts TagStandard to and from the flat byte layout used across the FFI boundary. Each value
 * is a 4-byte Int variant tag followed by that variant's fields, each encoded by its own
 * converter, in the order listed. read, allocationSize and write must agree on the tag numbers,
 * the field order and the converter used for each field. If one of them changes without the
 * others, the bytes still parse but land in the wrong fields, or the read runs past or stops short
 * of the real payload.
 */
public object FfiConverterTypeTagStandard: FfiConverterRustBuffer<TagStandard> {
    /**
     * Decodes one TagStandard starting at the buffer's current position, and leaves the position
     * just past the last byte of that value. Every field converter advances the position as it
     * reads, so a caller can decode several values back to back from one buffer. If a field
     * converter throws partway through, the position is left inside the value and the rest of the
     * buffer cannot be trusted.
     */
    override fun read(buf: ByteBuffer): TagStandard {
        // The tag is read before any field, so it selects which fields follow. Valid tags run from
        // 1 to 82 with no gaps. Any other value, including 0 or a negative number, goes to the
        // else branch and throws before more bytes are consumed.
        return when(buf.getInt()) {
            // Kotlin evaluates constructor arguments left to right. Each read call therefore
            // consumes the next field, and the order of these arguments is the wire order. Here
            // that is: event id, optional relay URL, optional marker, optional public key, then
            // the boolean. Swapping two lines here without swapping them in write silently
            // misreads.
            1 -> TagStandard.EventTag(
            FfiConverterTypeEventId.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
            FfiConverterOptionalTypeMarker.read(buf),
            FfiConverterOptionalTypePublicKey.read(buf),
            FfiConverterBoolean.read(buf),
            )
            // Same fields as tag 1 without the marker and the trailing boolean. The two layouts
            // are not interchangeable even though they share a prefix.
            2 -> TagStandard.Quote(
            FfiConverterTypeEventId.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
            FfiConverterOptionalTypePublicKey.read(buf),
            )
            3 -> TagStandard.QuoteAddress(
            FfiConverterTypeCoordinate.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
            )
            // A sequence of strings. Its converter carries its own length, so an empty list still
            // occupies bytes for that count.
            4 -> TagStandard.GitClone(
            FfiConverterSequenceString.read(buf),
            )
            5 -> TagStandard.GitCommit(
            FfiConverterString.read(buf),
            )
            6 -> TagStandard.GitEarliestUniqueCommitId(
            FfiConverterString.read(buf),
            )
            7 -> TagStandard.GitMaintainers(
            FfiConverterSequenceTypePublicKey.read(buf),
            )
            8 -> TagStandard.GitHead(
            FfiConverterString.read(buf),
            )
            // The public key is required here, unlike in tags 1 and 2, so its converter is the
            // non-optional one.
            9 -> TagStandard.PublicKeyTag(
            FfiConverterTypePublicKey.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            )
            10 -> TagStandard.EventReport(
            FfiConverterTypeEventId.read(buf),
            FfiConverterTypeReport.read(buf),
            )
            11 -> TagStandard.PubKeyReport(
            FfiConverterTypePublicKey.read(buf),
            FfiConverterTypeReport.read(buf),
            )
            // The marker in this variant is a required LiveEventMarker, not an optional Marker as
            // in tag 1. The proof after it is optional.
            12 -> TagStandard.PublicKeyLiveEvent(
            FfiConverterTypePublicKey.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
            FfiConverterTypeLiveEventMarker.read(buf),
            FfiConverterOptionalString.read(buf),
            )
            13 -> TagStandard.Reference(
            FfiConverterString.read(buf),
            )
            // The relay URL is required and the rw value is optional. A null rw still writes its
            // optional marker, so the variant is never just the URL.
            14 -> TagStandard.RelayMetadataTag(
            FfiConverterTypeRelayUrl.read(buf),
            FfiConverterOptionalTypeRelayMetadata.read(buf),
            )
            15 -> TagStandard.Hashtag(
            FfiConverterString.read(buf),
            )
            16 -> TagStandard.Geohash(
            FfiConverterString.read(buf),
            )
            17 -> TagStandard.Identifier(
            FfiConverterString.read(buf),
            )
            // Three fields: the content id, an optional hint string and the boolean, in that
            // order.
            18 -> TagStandard.ExternalContent(
            FfiConverterTypeExternalContentId.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            )
            19 -> TagStandard.ExternalIdentity(
            FfiConverterTypeIdentity.read(buf),
            )
            20 -> TagStandard.CoordinateTag(
            FfiConverterTypeCoordinate.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
            FfiConverterBoolean.read(buf),
            )
            21 -> TagStandard.KindTag(
            FfiConverterTypeKind.read(buf),
            FfiConverterBoolean.read(buf),
            )
            22 -> TagStandard.Nip73KindTag(
            FfiConverterTypeNip73Kind.read(buf),
            FfiConverterBoolean.read(buf),
            )
            23 -> TagStandard.Relay(
            FfiConverterTypeRelayUrl.read(buf),
            )
            // Tag 24 carries no fields, so decoding it consumes exactly the 4 tag bytes and
            // returns the shared object.
            24 -> TagStandard.AllRelays
            // The nonce string comes first and the difficulty, a single unsigned byte, second.
            // Values above 255 cannot be represented in this field.
            25 -> TagStandard.Pow(
            FfiConverterString.read(buf),
            FfiConverterUByte.read(buf),
            )
            26 -> TagStandard.Client(
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeTagClientAddress.read(buf),
            )
            27 -> TagStandard.ContentWarning(
            FfiConverterOptionalString.read(buf),
            )
            28 -> TagStandard.Expiration(
            FfiConverterTypeTimestamp.read(buf),
            )
            29 -> TagStandard.Subject(
            FfiConverterString.read(buf),
            )
            30 -> TagStandard.Challenge(
            FfiConverterString.read(buf),
            )
            31 -> TagStandard.Title(
            FfiConverterString.read(buf),
            )
            32 -> TagStandard.Image(
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeImageDimensions.read(buf),
            )
            33 -> TagStandard.Thumb(
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeImageDimensions.read(buf),
            )
            34 -> TagStandard.Summary(
            FfiConverterString.read(buf),
            )
            35 -> TagStandard.Description(
            FfiConverterString.read(buf),
            )
            36 -> TagStandard.Bolt11(
            FfiConverterString.read(buf),
            )
            37 -> TagStandard.Preimage(
            FfiConverterString.read(buf),
            )
            38 -> TagStandard.Relays(
            FfiConverterSequenceTypeRelayUrl.read(buf),
            )
            // The millisats value is an unsigned 64-bit number read through FfiConverterULong,
            // followed by an optional bolt11 string.
            39 -> TagStandard.Amount(
            FfiConverterULong.read(buf),
            FfiConverterOptionalString.read(buf),
            )
            40 -> TagStandard.Lnurl(
            FfiConverterString.read(buf),
            )
            41 -> TagStandard.Name(
            FfiConverterString.read(buf),
            )
            42 -> TagStandard.PublishedAt(
            FfiConverterTypeTimestamp.read(buf),
            )
            43 -> TagStandard.UrlTag(
            FfiConverterString.read(buf),
            )
            44 -> TagStandard.MimeType(
            FfiConverterString.read(buf),
            )
            // Both fields are plain strings with the same converter, so only their position tells
            // them apart. The first is key and the second is iv, matching write.
            45 -> TagStandard.Aes256Gcm(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            )
            46 -> TagStandard.Server(
            FfiConverterString.read(buf),
            )
            47 -> TagStandard.Sha256(
            FfiConverterString.read(buf),
            )
            48 -> TagStandard.Size(
            FfiConverterULong.read(buf),
            )
            49 -> TagStandard.Dim(
            FfiConverterTypeImageDimensions.read(buf),
            )
            50 -> TagStandard.Magnet(
            FfiConverterString.read(buf),
            )
            51 -> TagStandard.Blurhash(
            FfiConverterString.read(buf),
            )
            52 -> TagStandard.Streaming(
            FfiConverterString.read(buf),
            )
            53 -> TagStandard.Recording(
            FfiConverterString.read(buf),
            )
            54 -> TagStandard.Starts(
            FfiConverterTypeTimestamp.read(buf),
            )
            55 -> TagStandard.Ends(
            FfiConverterTypeTimestamp.read(buf),
            )
            56 -> TagStandard.LiveEventStatusTag(
            FfiConverterTypeLiveEventStatus.read(buf),
            )
            57 -> TagStandard.CurrentParticipants(
            FfiConverterULong.read(buf),
            )
            58 -> TagStandard.TotalParticipants(
            FfiConverterULong.read(buf),
            )
            59 -> TagStandard.AbsoluteUrl(
            FfiConverterString.read(buf),
            )
            60 -> TagStandard.Method(
            FfiConverterTypeHttpMethod.read(buf),
            )
            61 -> TagStandard.Payload(
            FfiConverterString.read(buf),
            )
            62 -> TagStandard.Anon(
            FfiConverterOptionalString.read(buf),
            )
            63 -> TagStandard.Proxy(
            FfiConverterString.read(buf),
            FfiConverterTypeProtocol.read(buf),
            )
            // Two plain strings: shortcode first, then url. Swapping them would still decode
            // without error.
            64 -> TagStandard.Emoji(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            )
            // Tag 65 has no payload, only the tag itself.
            65 -> TagStandard.Encrypted
            // This variant nests a whole Event, so its encoded size depends on that event's
            // contents and can be much larger than the other variants.
            66 -> TagStandard.Request(
            FfiConverterTypeEvent.read(buf),
            )
            67 -> TagStandard.DataVendingMachineStatusTag(
            FfiConverterTypeDataVendingMachineStatus.read(buf),
            FfiConverterOptionalString.read(buf),
            )
            68 -> TagStandard.LabelNamespace(
            FfiConverterString.read(buf),
            )
            // The value string comes first and the optional namespace second, the reverse of how
            // the two are often written by hand.
            69 -> TagStandard.Label(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            )
            // Tag 70 has no payload, only the tag itself.
            70 -> TagStandard.Protected
            71 -> TagStandard.Alt(
            FfiConverterString.read(buf),
            )
            72 -> TagStandard.Word(
            FfiConverterString.read(buf),
            )
            73 -> TagStandard.Web(
            FfiConverterSequenceString.read(buf),
            )
            74 -> TagStandard.Dependency(
            FfiConverterString.read(buf),
            )
            75 -> TagStandard.Extension(
            FfiConverterString.read(buf),
            )
            76 -> TagStandard.License(
            FfiConverterString.read(buf),
            )
            77 -> TagStandard.Runtime(
            FfiConverterString.read(buf),
            )
            78 -> TagStandard.Repository(
            FfiConverterString.read(buf),
            )
            79 -> TagStandard.Nip88PollEndsAt(
            FfiConverterTypeTimestamp.read(buf),
            )
            80 -> TagStandard.Nip88PollOption(
            FfiConverterTypePollOption.read(buf),
            )
            81 -> TagStandard.Nip88PollResponse(
            FfiConverterString.read(buf),
            )
            82 -> TagStandard.Nip88PollType(
            FfiConverterTypePollType.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Returns the number of bytes write will produce for this value, so the caller can size the
     * buffer before writing. It must never be smaller than what write emits, or a put past the
     * buffer's limit throws. Every branch starts from 4UL for the Int tag, and the result is 4
     * plus the sum of the field sizes. For example, AllRelays, Encrypted and Protected are exactly
     * 4 bytes. Pow is 4 plus the nonce string's size plus the difficulty byte's size. Optional
     * fields still contribute their converter's size when null. The when is the expression body,
     * so adding a TagStandard subclass without a branch here fails to compile.
     */
    override fun allocationSize(value: TagStandard): ULong = when(value) {
        is TagStandard.EventTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeEventId.allocationSize(value.`eventId`)
                + FfiConverterOptionalTypeRelayUrl.allocationSize(value.`relayUrl`)
                + FfiConverterOptionalTypeMarker.allocationSize(value.`marker`)
                + FfiConverterOptionalTypePublicKey.allocationSize(value.`publicKey`)
                + FfiConverterBoolean.allocationSize(value.`uppercase`)
            )
        }
        is TagStandard.Quote -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeEventId.allocationSize(value.`eventId`)
                + FfiConverterOptionalTypeRelayUrl.allocationSize(value.`relayUrl`)
                + FfiConverterOptionalTypePublicKey.allocationSize(value.`publicKey`)
            )
        }
        is TagStandard.QuoteAddress -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeCoordinate.allocationSize(value.`coordinate`)
                + FfiConverterOptionalTypeRelayUrl.allocationSize(value.`relayUrl`)
            )
        }
        is TagStandard.GitClone -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterSequenceString.allocationSize(value.`urls`)
            )
        }
        is TagStandard.GitCommit -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`hash`)
            )
        }
        is TagStandard.GitEarliestUniqueCommitId -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`commit`)
            )
        }
        is TagStandard.GitMaintainers -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterSequenceTypePublicKey.allocationSize(value.`publicKeys`)
            )
        }
        is TagStandard.GitHead -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`head`)
            )
        }
        is TagStandard.PublicKeyTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypePublicKey.allocationSize(value.`publicKey`)
                + FfiConverterOptionalTypeRelayUrl.allocationSize(value.`relayUrl`)
                + FfiConverterOptionalString.allocationSize(value.`alias`)
                + FfiConverterBoolean.allocationSize(value.`uppercase`)
            )
        }
        is TagStandard.EventReport -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeEventId.allocationSize(value.`eventId`)
                + FfiConverterTypeReport.allocationSize(value.`report`)
            )
        }
        is TagStandard.PubKeyReport -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypePublicKey.allocationSize(value.`publicKey`)
                + FfiConverterTypeReport.allocationSize(value.`report`)
            )
        }
        is TagStandard.PublicKeyLiveEvent -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypePublicKey.allocationSize(value.`publicKey`)
                + FfiConverterOptionalTypeRelayUrl.allocationSize(value.`relayUrl`)
                + FfiConverterTypeLiveEventMarker.allocationSize(value.`marker`)
                + FfiConverterOptionalString.allocationSize(value.`proof`)
            )
        }
        is TagStandard.Reference -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`reference`)
            )
        }
        is TagStandard.RelayMetadataTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeRelayUrl.allocationSize(value.`relayUrl`)
                + FfiConverterOptionalTypeRelayMetadata.allocationSize(value.`rw`)
            )
        }
        is TagStandard.Hashtag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`hashtag`)
            )
        }
        is TagStandard.Geohash -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`geohash`)
            )
        }
        is TagStandard.Identifier -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`identifier`)
            )
        }
        is TagStandard.ExternalContent -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeExternalContentId.allocationSize(value.`content`)
                + FfiConverterOptionalString.allocationSize(value.`hint`)
                + FfiConverterBoolean.allocationSize(value.`uppercase`)
            )
        }
        is TagStandard.ExternalIdentity -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeIdentity.allocationSize(value.`identity`)
            )
        }
        is TagStandard.CoordinateTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeCoordinate.allocationSize(value.`coordinate`)
                + FfiConverterOptionalTypeRelayUrl.allocationSize(value.`relayUrl`)
                + FfiConverterBoolean.allocationSize(value.`uppercase`)
            )
        }
        is TagStandard.KindTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeKind.allocationSize(value.`kind`)
                + FfiConverterBoolean.allocationSize(value.`uppercase`)
            )
        }
        is TagStandard.Nip73KindTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeNip73Kind.allocationSize(value.`kind`)
                + FfiConverterBoolean.allocationSize(value.`uppercase`)
            )
        }
        is TagStandard.Relay -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeRelayUrl.allocationSize(value.`url`)
            )
        }
        is TagStandard.AllRelays -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is TagStandard.Pow -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`nonce`)
                + FfiConverterUByte.allocationSize(value.`difficulty`)
            )
        }
        is TagStandard.Client -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`name`)
                + FfiConverterOptionalTypeTagClientAddress.allocationSize(value.`address`)
            )
        }
        is TagStandard.ContentWarning -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterOptionalString.allocationSize(value.`reason`)
            )
        }
        is TagStandard.Expiration -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeTimestamp.allocationSize(value.`timestamp`)
            )
        }
        is TagStandard.Subject -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`subject`)
            )
        }
        is TagStandard.Challenge -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`challenge`)
            )
        }
        is TagStandard.Title -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`title`)
            )
        }
        is TagStandard.Image -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
                + FfiConverterOptionalTypeImageDimensions.allocationSize(value.`dimensions`)
            )
        }
        is TagStandard.Thumb -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
                + FfiConverterOptionalTypeImageDimensions.allocationSize(value.`dimensions`)
            )
        }
        is TagStandard.Summary -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`summary`)
            )
        }
        is TagStandard.Description -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`desc`)
            )
        }
        is TagStandard.Bolt11 -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`bolt11`)
            )
        }
        is TagStandard.Preimage -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`preimage`)
            )
        }
        is TagStandard.Relays -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterSequenceTypeRelayUrl.allocationSize(value.`urls`)
            )
        }
        is TagStandard.Amount -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterULong.allocationSize(value.`millisats`)
                + FfiConverterOptionalString.allocationSize(value.`bolt11`)
            )
        }
        is TagStandard.Lnurl -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`lnurl`)
            )
        }
        is TagStandard.Name -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`name`)
            )
        }
        is TagStandard.PublishedAt -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeTimestamp.allocationSize(value.`timestamp`)
            )
        }
        is TagStandard.UrlTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
            )
        }
        is TagStandard.MimeType -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`mime`)
            )
        }
        is TagStandard.Aes256Gcm -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`key`)
                + FfiConverterString.allocationSize(value.`iv`)
            )
        }
        is TagStandard.Server -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
            )
        }
        is TagStandard.Sha256 -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`hash`)
            )
        }
        is TagStandard.Size -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterULong.allocationSize(value.`size`)
            )
        }
        is TagStandard.Dim -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeImageDimensions.allocationSize(value.`dimensions`)
            )
        }
        is TagStandard.Magnet -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`uri`)
            )
        }
        is TagStandard.Blurhash -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`blurhash`)
            )
        }
        is TagStandard.Streaming -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
            )
        }
        is TagStandard.Recording -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
            )
        }
        is TagStandard.Starts -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeTimestamp.allocationSize(value.`timestamp`)
            )
        }
        is TagStandard.Ends -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeTimestamp.allocationSize(value.`timestamp`)
            )
        }
        is TagStandard.LiveEventStatusTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeLiveEventStatus.allocationSize(value.`status`)
            )
        }
        is TagStandard.CurrentParticipants -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterULong.allocationSize(value.`num`)
            )
        }
        is TagStandard.TotalParticipants -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterULong.allocationSize(value.`num`)
            )
        }
        is TagStandard.AbsoluteUrl -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
            )
        }
        is TagStandard.Method -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeHttpMethod.allocationSize(value.`method`)
            )
        }
        is TagStandard.Payload -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`hash`)
            )
        }
        is TagStandard.Anon -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterOptionalString.allocationSize(value.`msg`)
            )
        }
        is TagStandard.Proxy -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`id`)
                + FfiConverterTypeProtocol.allocationSize(value.`protocol`)
            )
        }
        is TagStandard.Emoji -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`shortcode`)
                + FfiConverterString.allocationSize(value.`url`)
            )
        }
        is TagStandard.Encrypted -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is TagStandard.Request -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeEvent.allocationSize(value.`event`)
            )
        }
        is TagStandard.DataVendingMachineStatusTag -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeDataVendingMachineStatus.allocationSize(value.`status`)
                + FfiConverterOptionalString.allocationSize(value.`extraInfo`)
            )
        }
        is TagStandard.LabelNamespace -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`namespace`)
            )
        }
        is TagStandard.Label -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`value`)
                + FfiConverterOptionalString.allocationSize(value.`namespace`)
            )
        }
        is TagStandard.Protected -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is TagStandard.Alt -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`summary`)
            )
        }
        is TagStandard.Word -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`word`)
            )
        }
        is TagStandard.Web -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterSequenceString.allocationSize(value.`urls`)
            )
        }
        is TagStandard.Dependency -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`dep`)
            )
        }
        is TagStandard.Extension -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`ext`)
            )
        }
        is TagStandard.License -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`license`)
            )
        }
        is TagStandard.Runtime -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`runtime`)
            )
        }
        is TagStandard.Repository -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`url`)
            )
        }
        is TagStandard.Nip88PollEndsAt -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypeTimestamp.allocationSize(value.`timestamp`)
            )
        }
        is TagStandard.Nip88PollOption -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypePollOption.allocationSize(value.`option`)
            )
        }
        is TagStandard.Nip88PollResponse -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`response`)
            )
        }
        is TagStandard.Nip88PollType -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterTypePollType.allocationSize(value.`pollType`)
            )
        }
    }

    /**
     * Encodes value at the buffer's current position: the variant tag first, then each field in
     * the same order read expects. The buffer must already have at least allocationSize(value)
     * bytes remaining, because nothing here grows or checks it.
     */
    override fun write(value: TagStandard, buf: ByteBuffer) {
        // Every branch ends in Unit so all branches have the same type. That lets the trailing let
        // turn this into an expression that the compiler checks for exhaustiveness.
        when(value) {
            is TagStandard.EventTag -> {
                // Tag numbers written here must equal the ones read switches on. This branch
                // writes 1, matching the EventTag case in read.
                buf.putInt(1)
                // The field writes below follow the same order as the constructor arguments in
                // read: event id, optional relay URL, optional marker, optional public key, then
                // the boolean.
                FfiConverterTypeEventId.write(value.`eventId`, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.`relayUrl`, buf)
                FfiConverterOptionalTypeMarker.write(value.`marker`, buf)
                FfiConverterOptionalTypePublicKey.write(value.`publicKey`, buf)
                FfiConverterBoolean.write(value.`uppercase`, buf)
                Unit
            }
            is TagStandard.Quote -> {
                buf.putInt(2)
                FfiConverterTypeEventId.write(value.`eventId`, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.`relayUrl`, buf)
                FfiConverterOptionalTypePublicKey.write(value.`publicKey`, buf)
                Unit
            }
            is TagStandard.QuoteAddress -> {
                buf.putInt(3)
                FfiConverterTypeCoordinate.write(value.`coordinate`, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.`relayUrl`, buf)
                Unit
            }
            is TagStandard.GitClone -> {
                buf.putInt(4)
                FfiConverterSequenceString.write(value.`urls`, buf)
                Unit
            }
            is TagStandard.GitCommit -> {
                buf.putInt(5)
                FfiConverterString.write(value.`hash`, buf)
                Unit
            }
            is TagStandard.GitEarliestUniqueCommitId -> {
                buf.putInt(6)
                FfiConverterString.write(value.`commit`, buf)
                Unit
            }
            is TagStandard.GitMaintainers -> {
                buf.putInt(7)
                FfiConverterSequenceTypePublicKey.write(value.`publicKeys`, buf)
                Unit
            }
            is TagStandard.GitHead -> {
                buf.putInt(8)
                FfiConverterString.write(value.`head`, buf)
                Unit
            }
            is TagStandard.PublicKeyTag -> {
                // The public key here goes through the non-optional converter, unlike in EventTag
                // and Quote. The reader must therefore not expect an optional marker in front of
                // it.
                buf.putInt(9)
                FfiConverterTypePublicKey.write(value.`publicKey`, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.`relayUrl`, buf)
                FfiConverterOptionalString.write(value.`alias`, buf)
                FfiConverterBoolean.write(value.`uppercase`, buf)
                Unit
            }
            is TagStandard.EventReport -> {
                buf.putInt(10)
                FfiConverterTypeEventId.write(value.`eventId`, buf)
                FfiConverterTypeReport.write(value.`report`, buf)
                Unit
            }
            is TagStandard.PubKeyReport -> {
                buf.putInt(11)
                FfiConverterTypePublicKey.write(value.`publicKey`, buf)
                FfiConverterTypeReport.write(value.`report`, buf)
                Unit
            }
            is TagStandard.PublicKeyLiveEvent -> {
                // The marker uses the LiveEventMarker converter, which differs from the optional
                // Marker converter used by EventTag.
                buf.putInt(12)
                FfiConverterTypePublicKey.write(value.`publicKey`, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.`relayUrl`, buf)
                FfiConverterTypeLiveEventMarker.write(value.`marker`, buf)
                FfiConverterOptionalString.write(value.`proof`, buf)
                Unit
            }
            is TagStandard.Reference -> {
                buf.putInt(13)
                FfiConverterString.write(value.`reference`, buf)
                Unit
            }
            is TagStandard.RelayMetadataTag -> {
                buf.putInt(14)
                FfiConverterTypeRelayUrl.write(value.`relayUrl`, buf)
                FfiConverterOptionalTypeRelayMetadata.write(value.`rw`, buf)
                Unit
            }
            is TagStandard.Hashtag -> {
                buf.putInt(15)
                FfiConverterString.write(value.`hashtag`, buf)
                Unit
            }
            is TagStandard.Geohash -> {
                buf.putInt(16)
                FfiConverterString.write(value.`geohash`, buf)
                Unit
            }
            is TagStandard.Identifier -> {
                buf.putInt(17)
                FfiConverterString.write(value.`identifier`, buf)
                Unit
            }
            is TagStandard.ExternalContent -> {
                buf.putInt(18)
                FfiConverterTypeExternalContentId.write(value.`content`, buf)
                FfiConverterOptionalString.write(value.`hint`, buf)
                FfiConverterBoolean.write(value.`uppercase`, buf)
                Unit
            }
            is TagStandard.ExternalIdentity -> {
                buf.putInt(19)
                FfiConverterTypeIdentity.write(value.`identity`, buf)
                Unit
            }
            is TagStandard.CoordinateTag -> {
                buf.putInt(20)
                FfiConverterTypeCoordinate.write(value.`coordinate`, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.`relayUrl`, buf)
                FfiConverterBoolean.write(value.`uppercase`, buf)
                Unit
            }
            is TagStandard.KindTag -> {
                buf.putInt(21)
                FfiConverterTypeKind.write(value.`kind`, buf)
                FfiConverterBoolean.write(value.`uppercase`, buf)
                Unit
            }
            is TagStandard.Nip73KindTag -> {
                buf.putInt(22)
                FfiConverterTypeNip73Kind.write(value.`kind`, buf)
                FfiConverterBoolean.write(value.`uppercase`, buf)
                Unit
            }
            is TagStandard.Relay -> {
                buf.putInt(23)
                FfiConverterTypeRelayUrl.write(value.`url`, buf)
                Unit
            }
            is TagStandard.AllRelays -> {
                // Only the 4-byte tag is written. The matching allocationSize branch returns
                // exactly 4UL, and read returns the shared object without consuming more.
                buf.putInt(24)
                Unit
            }
            is TagStandard.Pow -> {
                // The difficulty is written after the nonce as a single unsigned byte.
                buf.putInt(25)
                FfiConverterString.write(value.`nonce`, buf)
                FfiConverterUByte.write(value.`difficulty`, buf)
                Unit
            }
            is TagStandard.Client -> {
                buf.putInt(26)
                FfiConverterString.write(value.`name`, buf)
                FfiConverterOptionalTypeTagClientAddress.write(value.`address`, buf)
                Unit
            }
            is TagStandard.ContentWarning -> {
                buf.putInt(27)
                FfiConverterOptionalString.write(value.`reason`, buf)
                Unit
            }
            is TagStandard.Expiration -> {
                buf.putInt(28)
                FfiConverterTypeTimestamp.write(value.`timestamp`, buf)
                Unit
            }
            is TagStandard.Subject -> {
                buf.putInt(29)
                FfiConverterString.write(value.`subject`, buf)
                Unit
            }
            is TagStandard.Challenge -> {
                buf.putInt(30)
                FfiConverterString.write(value.`challenge`, buf)
                Unit
            }
            is TagStandard.Title -> {
                buf.putInt(31)
                FfiConverterString.write(value.`title`, buf)
                Unit
            }
            is TagStandard.Image -> {
                buf.putInt(32)
                FfiConverterString.write(value.`url`, buf)
                FfiConverterOptionalTypeImageDimensions.write(value.`dimensions`, buf)
                Unit
            }
            is TagStandard.Thumb -> {
                buf.putInt(33)
                FfiConverterString.write(value.`url`, buf)
                FfiConverterOptionalTypeImageDimensions.write(value.`dimensions`, buf)
                Unit
            }
            is TagStandard.Summary -> {
                buf.putInt(34)
                FfiConverterString.write(value.`summary`, buf)
                Unit
            }
            is TagStandard.Description -> {
                buf.putInt(35)
                FfiConverterString.write(value.`desc`, buf)
                Unit
            }
            is TagStandard.Bolt11 -> {
                buf.putInt(36)
                FfiConverterString.write(value.`bolt11`, buf)
                Unit
            }
            is TagStandard.Preimage -> {
                buf.putInt(37)
                FfiConverterString.write(value.`preimage`, buf)
                Unit
            }
            is TagStandard.Relays -> {
                buf.putInt(38)
                FfiConverterSequenceTypeRelayUrl.write(value.`urls`, buf)
                Unit
            }
            is TagStandard.Amount -> {
                // The unsigned 64-bit millisats goes first, then the optional bolt11 string,
                // matching the order in read.
                buf.putInt(39)
                FfiConverterULong.write(value.`millisats`, buf)
                FfiConverterOptionalString.write(value.`bolt11`, buf)
                Unit
            }
            is TagStandard.Lnurl -> {
                buf.putInt(40)
                FfiConverterString.write(value.`lnurl`, buf)
                Unit
            }
            is TagStandard.Name -> {
                buf.putInt(41)
                FfiConverterString.write(value.`name`, buf)
                Unit
            }
            is TagStandard.PublishedAt -> {
                buf.putInt(42)
                FfiConverterTypeTimestamp.write(value.`timestamp`, buf)
                Unit
            }
            is TagStandard.UrlTag -> {
                buf.putInt(43)
                FfiConverterString.write(value.`url`, buf)
                Unit
            }
            is TagStandard.MimeType -> {
                buf.putInt(44)
                FfiConverterString.write(value.`mime`, buf)
                Unit
            }
            is TagStandard.Aes256Gcm -> {
                // key and iv are both plain strings, so their order here is the only thing that
                // keeps them apart on the wire. It must stay key first, then iv.
                buf.putInt(45)
                FfiConverterString.write(value.`key`, buf)
                FfiConverterString.write(value.`iv`, buf)
                Unit
            }
            is TagStandard.Server -> {
                buf.putInt(46)
                FfiConverterString.write(value.`url`, buf)
                Unit
            }
            is TagStandard.Sha256 -> {
                buf.putInt(47)
                FfiConverterString.write(value.`hash`, buf)
                Unit
            }
            is TagStandard.Size -> {
                buf.putInt(48)
                FfiConverterULong.write(value.`size`, buf)
                Unit
            }
            is TagStandard.Dim -> {
                buf.putInt(49)
                FfiConverterTypeImageDimensions.write(value.`dimensions`, buf)
                Unit
            }
            is TagStandard.Magnet -> {
                buf.putInt(50)
                FfiConverterString.write(value.`uri`, buf)
                Unit
            }
            is TagStandard.Blurhash -> {
                buf.putInt(51)
                FfiConverterString.write(value.`blurhash`, buf)
                Unit
            }
            is TagStandard.Streaming -> {
                buf.putInt(52)
                FfiConverterString.write(value.`url`, buf)
                Unit
            }
            is TagStandard.Recording -> {
                buf.putInt(53)
                FfiConverterString.write(value.`url`, buf)
                Unit
            }
            is TagStandard.Starts -> {
                buf.putInt(54)
                FfiConverterTypeTimestamp.write(value.`timestamp`, buf)
                Unit
            }
            is TagStandard.Ends -> {
                buf.putInt(55)
                FfiConverterTypeTimestamp.write(value.`timestamp`, buf)
                Unit
            }
            is TagStandard.LiveEventStatusTag -> {
                buf.putInt(56)
                FfiConverterTypeLiveEventStatus.write(value.`status`, buf)
                Unit
            }
            is TagStandard.CurrentParticipants -> {
                buf.putInt(57)
                FfiConverterULong.write(value.`num`, buf)
                Unit
            }
            is TagStandard.TotalParticipants -> {
                buf.putInt(58)
                FfiConverterULong.write(value.`num`, buf)
                Unit
            }
            is TagStandard.AbsoluteUrl -> {
                buf.putInt(59)
                FfiConverterString.write(value.`url`, buf)
                Unit
            }
            is TagStandard.Method -> {
                buf.putInt(60)
                FfiConverterTypeHttpMethod.write(value.`method`, buf)
                Unit
            }
            is TagStandard.Payload -> {
                buf.putInt(61)
                FfiConverterString.write(value.`hash`, buf)
                Unit
            }
            is TagStandard.Anon -> {
                buf.putInt(62)
                FfiConverterOptionalString.write(value.`msg`, buf)
                Unit
            }
            is TagStandard.Proxy -> {
                buf.putInt(63)
                FfiConverterString.write(value.`id`, buf)
                FfiConverterTypeProtocol.write(value.`protocol`, buf)
                Unit
            }
            is TagStandard.Emoji -> {
                // shortcode first, then url. Reversing these would not cause a decode error, only
                // swapped values.
                buf.putInt(64)
                FfiConverterString.write(value.`shortcode`, buf)
                FfiConverterString.write(value.`url`, buf)
                Unit
            }
            is TagStandard.Encrypted -> {
                // Tag 65 has no fields, so only the tag is written.
                buf.putInt(65)
                Unit
            }
            is TagStandard.Request -> {
                // The nested Event is written in full by its own converter. Its share of the size
                // comes from FfiConverterTypeEvent.allocationSize in the matching branch above.
                buf.putInt(66)
                FfiConverterTypeEvent.write(value.`event`, buf)
                Unit
            }
            is TagStandard.DataVendingMachineStatusTag -> {
                buf.putInt(67)
                FfiConverterTypeDataVendingMachineStatus.write(value.`status`, buf)
                FfiConverterOptionalString.write(value.`extraInfo`, buf)
                Unit
            }
            is TagStandard.LabelNamespace -> {
                buf.putInt(68)
                FfiConverterString.write(value.`namespace`, buf)
                Unit
            }
            is TagStandard.Label -> {
                // value first, then the optional namespace, matching the order read uses for tag
                // 69.
                buf.putInt(69)
                FfiConverterString.write(value.`value`, buf)
                FfiConverterOptionalString.write(value.`namespace`, buf)
                Unit
            }
            is TagStandard.Protected -> {
                // Tag 70 has no fields, so only the tag is written.
                buf.putInt(70)
                Unit
            }
            is TagStandard.Alt -> {
                buf.putInt(71)
                FfiConverterString.write(value.`summary`, buf)
                Unit
            }
            is TagStandard.Word -> {
                buf.putInt(72)
                FfiConverterString.write(value.`word`, buf)
                Unit
            }
            is TagStandard.Web -> {
                buf.putInt(73)
                FfiConverterSequenceString.write(value.`urls`, buf)
                Unit
            }
            is TagStandard.Dependency -> {
                buf.putInt(74)
                FfiConverterString.write(value.`dep`, buf)
                Unit
            }
            is TagStandard.Extension -> {
                buf.putInt(75)
                FfiConverterString.write(value.`ext`, buf)
                Unit
            }
            is TagStandard.License -> {
                buf.putInt(76)
                FfiConverterString.write(value.`license`, buf)
                Unit
            }
            is TagStandard.Runtime -> {
                buf.putInt(77)
                FfiConverterString.write(value.`runtime`, buf)
                Unit
            }
            is TagStandard.Repository -> {
                buf.putInt(78)
                FfiConverterString.write(value.`url`, buf)
                Unit
            }
            is TagStandard.Nip88PollEndsAt -> {
                buf.putInt(79)
                FfiConverterTypeTimestamp.write(value.`timestamp`, buf)
                Unit
            }
            is TagStandard.Nip88PollOption -> {
                buf.putInt(80)
                FfiConverterTypePollOption.write(value.`option`, buf)
                Unit
            }
            is TagStandard.Nip88PollResponse -> {
                buf.putInt(81)
                FfiConverterString.write(value.`response`, buf)
                Unit
            }
            is TagStandard.Nip88PollType -> {
                // 82 is the highest tag. read treats anything above it as invalid, so a new
                // variant needs a new number in all three places.
                buf.putInt(82)
                FfiConverterTypePollType.write(value.`pollType`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
