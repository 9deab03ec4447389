package rust.nostr.sdk

import java.nio.ByteBuffer

/**
 * Nine variants carry no data and encode as the bare 4-byte tag. Only the two blockchain variants
 * append a string after it.
 */
public object FfiConverterTypeNip73Kind : FfiConverterRustBuffer<Nip73Kind> {
    override fun read(buf: ByteBuffer): Nip73Kind {
        // Tags 1 to 11 must stay in step with write. Unit variants return without reading further,
        // so a string variant given a unit tag would leave its string to be misread by whatever
        // decodes next.
        return when(buf.getInt()) {
            1 -> Nip73Kind.Url
            2 -> Nip73Kind.Book
            3 -> Nip73Kind.Geohash
            4 -> Nip73Kind.Movie
            5 -> Nip73Kind.Paper
            6 -> Nip73Kind.Hashtag
            7 -> Nip73Kind.PodcastFeed
            8 -> Nip73Kind.PodcastEpisode
            9 -> Nip73Kind.PodcastPublisher
            10 -> Nip73Kind.BlockchainTransaction(
                FfiConverterString.read(buf),
                )
            11 -> Nip73Kind.BlockchainAddress(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * This is always exactly 4 for the unit variants. For the blockchain ones it is 4 plus the
     * string converter's size, and it must cover everything write puts in the buffer.
     */
    override fun allocationSize(value: Nip73Kind): ULong = when(value) {
        is Nip73Kind.Url -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.Book -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.Geohash -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.Movie -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.Paper -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.Hashtag -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.PodcastFeed -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.PodcastEpisode -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.PodcastPublisher -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
        is Nip73Kind.BlockchainTransaction -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`tx`)
            )
        }
        is Nip73Kind.BlockchainAddress -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`address`)
            )
        }
    }

    /**
     * Unit variants write only their tag, advancing the buffer by exactly 4 bytes. For example,
     * Hashtag writes the Int 6 and nothing else.
     */
    override fun write(value: Nip73Kind, buf: ByteBuffer) {
        when(value) {
            is Nip73Kind.Url -> {
                buf.putInt(1)

            }
            is Nip73Kind.Book -> {
                buf.putInt(2)

            }
            is Nip73Kind.Geohash -> {
                buf.putInt(3)

            }
            is Nip73Kind.Movie -> {
                buf.putInt(4)

            }
            is Nip73Kind.Paper -> {
                buf.putInt(5)

            }
            is Nip73Kind.Hashtag -> {
                buf.putInt(6)

            }
            is Nip73Kind.PodcastFeed -> {
                buf.putInt(7)

            }
            is Nip73Kind.PodcastEpisode -> {
                buf.putInt(8)

            }
            is Nip73Kind.PodcastPublisher -> {
                buf.putInt(9)

            }
            is Nip73Kind.BlockchainTransaction -> {
                // Tag 10 is tx and tag 11 is address. Both carry one string, so swapping tags on
                // one side would still decode, but into the wrong variant.
                buf.putInt(10)
                FfiConverterString.write(value.`tx`, buf)
                Unit
            }
            is Nip73Kind.BlockchainAddress -> {
                buf.putInt(11)
                FfiConverterString.write(value.`address`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression which should fail to compile if not exhaustive */ }
    }


}
