/*
 * Converts ClientMessageEnum values to and from a ByteBuffer as a 4-byte integer tag followed by
 * the variant's fields. Each field goes through its own converter. write emits the tag and then
 * the fields, read consumes the tag to pick the variant and then reads the fields in the same
 * order, and allocationSize sums the field sizes plus 4 for the tag. All three methods must agree
 * on tag numbers and field order for every variant, since a mismatch makes read mis-parse every
 * byte that follows.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

object FfiConverterTypeClientMessageEnum : FfiConverterRustBuffer<ClientMessageEnum> {
    /**
     * The tag picks the variant and so decides which field converters run next; each field read
     * advances buf, so the argument order here must match the order write uses for the same tag.
     */
    override fun read(buf: ByteBuffer): ClientMessageEnum = when (buf.getInt()) {
        1 -> ClientMessageEnum.EventMsg(
            FfiConverterTypeEvent.read(buf),
        )

        2 -> ClientMessageEnum.Req(
            FfiConverterString.read(buf),
            FfiConverterSequenceTypeFilter.read(buf),
        )

        3 -> ClientMessageEnum.Count(
            FfiConverterString.read(buf),
            FfiConverterTypeFilter.read(buf),
        )

        4 -> ClientMessageEnum.Close(
            FfiConverterString.read(buf),
        )

        5 -> ClientMessageEnum.Auth(
            FfiConverterTypeEvent.read(buf),
        )

        // NegOpen reads four fields in a fixed sequence: subscription id, filter, optional id
        // size, then initial message, the same sequence write emits under tag 6.
        6 -> ClientMessageEnum.NegOpen(
            FfiConverterString.read(buf),
            FfiConverterTypeFilter.read(buf),
            FfiConverterOptionalUByte.read(buf),
            FfiConverterString.read(buf),
        )

        7 -> ClientMessageEnum.NegMsg(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )

        // Tag 8 is the last valid one; any other tag reaches the else branch and throws
        // RuntimeException after the tag has already been consumed from buf.
        8 -> ClientMessageEnum.NegClose(
            FfiConverterString.read(buf),
        )

        else -> throw RuntimeException("invalid enum value, something is very wrong!!")
    }

    /**
     * The size is the variant's field sizes plus 4UL for the tag written by putInt; for example a
     * Close costs 4 plus FfiConverterString.allocationSize(subscriptionId).
     */
    override fun allocationSize(value: ClientMessageEnum) = when (value) {
        is ClientMessageEnum.EventMsg -> (
            FfiConverterTypeEvent.allocationSize(value.event)
            )

        is ClientMessageEnum.Req -> (
            FfiConverterString.allocationSize(value.subscriptionId) +
                FfiConverterSequenceTypeFilter.allocationSize(value.filters)
            )

        is ClientMessageEnum.Count -> (
            FfiConverterString.allocationSize(value.subscriptionId) +
                FfiConverterTypeFilter.allocationSize(value.filter)
            )

        is ClientMessageEnum.Close -> (
            FfiConverterString.allocationSize(value.subscriptionId)
            )

        is ClientMessageEnum.Auth -> (
            FfiConverterTypeEvent.allocationSize(value.event)
            )

        is ClientMessageEnum.NegOpen -> (
            FfiConverterString.allocationSize(value.subscriptionId) +
                FfiConverterTypeFilter.allocationSize(value.filter) +
                FfiConverterOptionalUByte.allocationSize(value.idSize) +
                FfiConverterString.allocationSize(value.initialMessage)
            )

        is ClientMessageEnum.NegMsg -> (
            FfiConverterString.allocationSize(value.subscriptionId) +
                FfiConverterString.allocationSize(value.message)
            )

        is ClientMessageEnum.NegClose -> (
            FfiConverterString.allocationSize(value.subscriptionId)
            )
    } + 4UL

    /**
     * Writes the tag first and then the fields in the order read expects; buf must have room for
     * allocationSize(value) bytes, otherwise a put throws BufferOverflowException.
     */
    override fun write(value: ClientMessageEnum, buf: ByteBuffer) {
        when (value) {
            is ClientMessageEnum.EventMsg -> {
                buf.putInt(1)
                FfiConverterTypeEvent.write(value.event, buf)
            }
            is ClientMessageEnum.Req -> {
                buf.putInt(2)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterSequenceTypeFilter.write(value.filters, buf)
            }
            is ClientMessageEnum.Count -> {
                buf.putInt(3)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterTypeFilter.write(value.filter, buf)
            }
            is ClientMessageEnum.Close -> {
                buf.putInt(4)
                FfiConverterString.write(value.subscriptionId, buf)
            }
            is ClientMessageEnum.Auth -> {
                buf.putInt(5)
                FfiConverterTypeEvent.write(value.event, buf)
            }
            is ClientMessageEnum.NegOpen -> {
                buf.putInt(6)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterTypeFilter.write(value.filter, buf)
                // idSize goes through the optional converter, matching the
                // FfiConverterOptionalUByte.read at the same position in read's tag 6 branch.
                FfiConverterOptionalUByte.write(value.idSize, buf)
                FfiConverterString.write(value.initialMessage, buf)
            }
            is ClientMessageEnum.NegMsg -> {
                buf.putInt(7)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterString.write(value.message, buf)
            }
            is ClientMessageEnum.NegClose -> {
                buf.putInt(8)
                FfiConverterString.write(value.subscriptionId, buf)
            }
        }
    }
}
