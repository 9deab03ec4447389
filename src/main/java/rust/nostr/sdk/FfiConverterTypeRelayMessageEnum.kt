/*
 * Converts RelayMessageEnum values to and from a byte buffer. Each value is stored as a 4-byte
 * variant tag followed by that variant's fields, and each field is encoded by the converter for
 * its type. read decodes the tag and rebuilds the variant, and write emits the same tag and fields
 * in the same order. allocationSize gives the byte count that write will need. All three methods
 * must stay in step on tag numbers, field order and field converters, or bytes written by one side
 * are misread by the other.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeRelayMessageEnum: FfiConverterRustBuffer<RelayMessageEnum> {
    /**
     * Consumes bytes from the buffer's current position: first the tag, then the variant's fields
     * in order. It leaves the position just past this value, so a following read continues from
     * there.
     */
    override fun read(buf: ByteBuffer): RelayMessageEnum {
        
            // The tag is a 4-byte int read in the buffer's byte order. Tags 1 to 9 map to the
            // variants in the same order that write assigns them.
            return when(buf.getInt()) {
            1 -> RelayMessageEnum.EventMsg(
                FfiConverterString.read(buf),
                FfiConverterTypeEvent.read(buf),
                )
            // Ok is read as event id, then boolean status, then message; swapping any two of these
            // reads would shift every byte that follows.
            2 -> RelayMessageEnum.Ok(
                FfiConverterTypeEventId.read(buf),
                FfiConverterBoolean.read(buf),
                FfiConverterString.read(buf),
                )
            3 -> RelayMessageEnum.EndOfStoredEvents(
                FfiConverterString.read(buf),
                )
            4 -> RelayMessageEnum.Notice(
                FfiConverterString.read(buf),
                )
            5 -> RelayMessageEnum.Closed(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            6 -> RelayMessageEnum.Auth(
                FfiConverterString.read(buf),
                )
            // The count is decoded as an unsigned long after the subscription id, matching the
            // order in which write emits the Count fields.
            7 -> RelayMessageEnum.Count(
                FfiConverterString.read(buf),
                FfiConverterULong.read(buf),
                )
            8 -> RelayMessageEnum.NegMsg(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            // Any tag outside 1 to 9 reaches the exception below, so a new variant needs a new tag
            // both here and in write.
            9 -> RelayMessageEnum.NegErr(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
        
    }

    /**
     * Adds each field's encoded size plus 4 bytes for the int tag. For example, Notice is the size
     * of its message string plus 4, and Count is the string size plus the unsigned long size plus
     * 4.
     */
    override fun allocationSize(value: RelayMessageEnum): ULong {
        return when(value) {
            is RelayMessageEnum.EventMsg -> {
                // The size terms must list the same fields that write emits; otherwise a buffer
                // sized from this result would not match the bytes actually written.
                return (
                    FfiConverterString.allocationSize(value.subscriptionId)
                    + FfiConverterTypeEvent.allocationSize(value.event)
                    + 4UL
                )
            }
            is RelayMessageEnum.Ok -> {
                return (
                    FfiConverterTypeEventId.allocationSize(value.eventId)
                    + FfiConverterBoolean.allocationSize(value.status)
                    + FfiConverterString.allocationSize(value.message)
                    + 4UL
                )
            }
            is RelayMessageEnum.EndOfStoredEvents -> {
                return (
                    FfiConverterString.allocationSize(value.subscriptionId)
                    + 4UL
                )
            }
            is RelayMessageEnum.Notice -> {
                return (
                    FfiConverterString.allocationSize(value.message)
                    + 4UL
                )
            }
            is RelayMessageEnum.Closed -> {
                return (
                    FfiConverterString.allocationSize(value.subscriptionId)
                    + FfiConverterString.allocationSize(value.message)
                    + 4UL
                )
            }
            is RelayMessageEnum.Auth -> {
                return (
                    FfiConverterString.allocationSize(value.challenge)
                    + 4UL
                )
            }
            is RelayMessageEnum.Count -> {
                return (
                    FfiConverterString.allocationSize(value.subscriptionId)
                    + FfiConverterULong.allocationSize(value.count)
                    + 4UL
                )
            }
            is RelayMessageEnum.NegMsg -> {
                return (
                    FfiConverterString.allocationSize(value.subscriptionId)
                    + FfiConverterString.allocationSize(value.message)
                    + 4UL
                )
            }
            is RelayMessageEnum.NegErr -> {
                return (
                    FfiConverterString.allocationSize(value.subscriptionId)
                    + FfiConverterString.allocationSize(value.message)
                    + 4UL
                )
            }
        }
        
    }

    /**
     * Writes the tag and then the fields at the buffer's current position. The buffer needs at
     * least allocationSize(value) bytes remaining, or the ByteBuffer put calls throw
     * BufferOverflowException.
     */
    override fun write(value: RelayMessageEnum, buf: ByteBuffer) {
        when(value) {
            is RelayMessageEnum.EventMsg -> {
                // Tag 1 must be the same number that read maps to EventMsg.
                buf.putInt(1)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterTypeEvent.write(value.event, buf)
                Unit
            }
            is RelayMessageEnum.Ok -> {
                buf.putInt(2)
                FfiConverterTypeEventId.write(value.eventId, buf)
                FfiConverterBoolean.write(value.status, buf)
                FfiConverterString.write(value.message, buf)
                Unit
            }
            is RelayMessageEnum.EndOfStoredEvents -> {
                buf.putInt(3)
                FfiConverterString.write(value.subscriptionId, buf)
                Unit
            }
            is RelayMessageEnum.Notice -> {
                buf.putInt(4)
                FfiConverterString.write(value.message, buf)
                Unit
            }
            is RelayMessageEnum.Closed -> {
                // Closed is written as subscription id, then message, which is the order read
                // expects after tag 5.
                buf.putInt(5)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterString.write(value.message, buf)
                Unit
            }
            is RelayMessageEnum.Auth -> {
                buf.putInt(6)
                FfiConverterString.write(value.challenge, buf)
                Unit
            }
            is RelayMessageEnum.Count -> {
                buf.putInt(7)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterULong.write(value.count, buf)
                Unit
            }
            is RelayMessageEnum.NegMsg -> {
                buf.putInt(8)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterString.write(value.message, buf)
                Unit
            }
            is RelayMessageEnum.NegErr -> {
                // NegErr has the same two-string layout as NegMsg and Closed, so only the tag (9
                // versus 8 or 5) tells them apart when read.
                buf.putInt(9)
                FfiConverterString.write(value.subscriptionId, buf)
                FfiConverterString.write(value.message, buf)
                Unit
            }
        }
        
    }


}
