/*
 * Encodes and decodes CommentTarget in a ByteBuffer as a 4-byte tag (1 Event, 2 Address, 3
 * External) followed by the variant's fields, each handled by its own converter. read, write and
 * allocationSize must keep the same tag numbers and field order. allocationSize adds 4 bytes for
 * the tag to the summed field sizes.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

object FfiConverterTypeCommentTarget : FfiConverterRustBuffer<CommentTarget> {
    override fun read(buf: ByteBuffer): CommentTarget = when (buf.getInt()) {
        // Event reads its id and then three optional hints (relay URL, public key, kind) in the
        // order write stores them; a tag other than 1 to 3 throws RuntimeException.
        1 -> CommentTarget.Event(
            FfiConverterTypeEventId.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
            FfiConverterOptionalTypePublicKey.read(buf),
            FfiConverterOptionalTypeKind.read(buf),
        )

        2 -> CommentTarget.Address(
            FfiConverterTypeCoordinate.read(buf),
            FfiConverterOptionalTypeRelayUrl.read(buf),
        )

        3 -> CommentTarget.External(
            FfiConverterTypeExternalContentId.read(buf),
            FfiConverterOptionalString.read(buf),
        )

        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * For Address the total is 4 plus the coordinate size plus the optional relay URL size,
     * covering the same fields write emits under tag 2.
     */
    override fun allocationSize(value: CommentTarget) = when (value) {
        is CommentTarget.Event -> (
            FfiConverterTypeEventId.allocationSize(value.id) +
                FfiConverterOptionalTypeRelayUrl.allocationSize(value.relayHint) +
                FfiConverterOptionalTypePublicKey.allocationSize(value.pubkeyHint) +
                FfiConverterOptionalTypeKind.allocationSize(value.kind)
            )

        is CommentTarget.Address -> (
            FfiConverterTypeCoordinate.allocationSize(value.address) +
                FfiConverterOptionalTypeRelayUrl.allocationSize(value.relayHint)
            )

        is CommentTarget.External -> (
            FfiConverterTypeExternalContentId.allocationSize(value.content) +
                FfiConverterOptionalString.allocationSize(value.hint)
            )
    } + 4UL

    override fun write(value: CommentTarget, buf: ByteBuffer) {
        when (value) {
            is CommentTarget.Event -> {
                buf.putInt(1)
                FfiConverterTypeEventId.write(value.id, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.relayHint, buf)
                FfiConverterOptionalTypePublicKey.write(value.pubkeyHint, buf)
                FfiConverterOptionalTypeKind.write(value.kind, buf)
            }
            is CommentTarget.Address -> {
                buf.putInt(2)
                FfiConverterTypeCoordinate.write(value.address, buf)
                FfiConverterOptionalTypeRelayUrl.write(value.relayHint, buf)
            }
            is CommentTarget.External -> {
                // External stores the content id before the optional hint string, matching the
                // order in read's tag 3 branch.
                buf.putInt(3)
                FfiConverterTypeExternalContentId.write(value.content, buf)
                FfiConverterOptionalString.write(value.hint, buf)
            }
        }
    }
}
