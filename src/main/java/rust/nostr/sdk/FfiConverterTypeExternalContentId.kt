/*
 * Serializes the ExternalContentId sealed variants to and from a byte buffer as an Int tag
 * followed by that variant's fields. read, allocationSize and write share one layout: the tag
 * numbers 1 to 11 in read must match the putInt values in write. Each variant's fields must also
 * be read, sized and written in the same order. Nine variants carry a single string, and the two
 * blockchain variants carry two strings and an optional string.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeExternalContentId: FfiConverterRustBuffer<ExternalContentId> {
    /**
     * Decoding starts at the buffer's current position: getInt takes four bytes as the tag, then
     * the chosen branch reads each field in turn, leaving the position just past this value so a
     * following value can be read.
     */
    override fun read(buf: ByteBuffer): ExternalContentId {
        return when(buf.getInt()) {
            // Tags 1 through 9 map to single-string variants, so a tag of 4 reads one string and
            // yields a Book.
            1 -> ExternalContentId.Url(
                FfiConverterString.read(buf),
                )
            2 -> ExternalContentId.Hashtag(
                FfiConverterString.read(buf),
                )
            3 -> ExternalContentId.Geohash(
                FfiConverterString.read(buf),
                )
            4 -> ExternalContentId.Book(
                FfiConverterString.read(buf),
                )
            5 -> ExternalContentId.PodcastFeed(
                FfiConverterString.read(buf),
                )
            6 -> ExternalContentId.PodcastEpisode(
                FfiConverterString.read(buf),
                )
            7 -> ExternalContentId.PodcastPublisher(
                FfiConverterString.read(buf),
                )
            8 -> ExternalContentId.Movie(
                FfiConverterString.read(buf),
                )
            9 -> ExternalContentId.Paper(
                FfiConverterString.read(buf),
                )
            // Tag 10 reads chain, then transactionHash, then the optional chainId, matching the
            // order write uses for BlockchainTransaction; swapping the first two reads would put
            // the hash in the chain field.
            10 -> ExternalContentId.BlockchainTransaction(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            // Tag 11 has the same three-field layout as tag 10 but builds a BlockchainAddress,
            // with address in the second slot.
            11 -> ExternalContentId.BlockchainAddress(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * The size is four bytes for the Int tag plus what each field's converter reports, so it
     * counts the same bytes write emits; for Url it is 4 plus the string's own size. Because this
     * when is an expression over the sealed type, a new variant must be handled here as well as in
     * read and write.
     */
    override fun allocationSize(value: ExternalContentId): ULong {
        return when(value) {
            is ExternalContentId.Url -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.Hashtag -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.Geohash -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.Book -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.PodcastFeed -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.PodcastEpisode -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.PodcastPublisher -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.Movie -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.Paper -> (
                4UL
                + FfiConverterString.allocationSize(value.v1)
            )
            is ExternalContentId.BlockchainTransaction -> (
                4UL
                + FfiConverterString.allocationSize(value.`chain`)
                + FfiConverterString.allocationSize(value.`transactionHash`)
                + FfiConverterOptionalString.allocationSize(value.`chainId`)
            )
            is ExternalContentId.BlockchainAddress -> (
                4UL
                + FfiConverterString.allocationSize(value.`chain`)
                + FfiConverterString.allocationSize(value.`address`)
                + FfiConverterOptionalString.allocationSize(value.`chainId`)
            )
        }
    }

    /**
     * The tag goes first and the fields follow in the order read expects; putInt throws
     * BufferOverflowException when fewer than four bytes remain in the buffer.
     */
    override fun write(value: ExternalContentId, buf: ByteBuffer) {
        when(value) {
            is ExternalContentId.Url -> {
                // Each tag written here must equal the branch number in read, so Url writes 1 and
                // is decoded by the 1 branch.
                buf.putInt(1)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.Hashtag -> {
                buf.putInt(2)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.Geohash -> {
                buf.putInt(3)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.Book -> {
                buf.putInt(4)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.PodcastFeed -> {
                buf.putInt(5)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.PodcastEpisode -> {
                buf.putInt(6)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.PodcastPublisher -> {
                buf.putInt(7)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.Movie -> {
                buf.putInt(8)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.Paper -> {
                buf.putInt(9)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ExternalContentId.BlockchainTransaction -> {
                buf.putInt(10)
                FfiConverterString.write(value.`chain`, buf)
                FfiConverterString.write(value.`transactionHash`, buf)
                FfiConverterOptionalString.write(value.`chainId`, buf)
                Unit
            }
            is ExternalContentId.BlockchainAddress -> {
                buf.putInt(11)
                FfiConverterString.write(value.`chain`, buf)
                FfiConverterString.write(value.`address`, buf)
                FfiConverterOptionalString.write(value.`chainId`, buf)
                Unit
            }
        }
    }
}
