/*
 * Encodes and decodes ResponseResult values in a ByteBuffer with the same layout as the request
 * side: a four-byte Int tag from 1 to 12 followed by the variant's payload. Unlike the requests,
 * every variant here carries a payload, including GetBalance and GetInfo. Some tags share a
 * payload converter, so the tag alone tells which variant was sent. read, allocationSize and write
 * must therefore keep the same numbering and the same converter for each tag.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

object FfiConverterTypeResponseResult : FfiConverterRustBuffer<ResponseResult> {
    /**
     * Consumes the tag, then the payload through the converter for that tag, leaving the buffer
     * positioned after the value; a tag outside 1 to 12 throws a RuntimeException.
     */
    override fun read(buf: ByteBuffer): ResponseResult {
        return when(buf.getInt()) {
            1 -> ResponseResult.PayInvoice(
            FfiConverterTypePayInvoiceResponse.read(buf),
            )
            // MultiPayInvoice decodes its payload with the same PayInvoiceResponse converter as
            // tag 1, so the bytes after tag 1 and tag 2 are laid out alike and only the tag
            // separates the two.
            2 -> ResponseResult.MultiPayInvoice(
            FfiConverterTypePayInvoiceResponse.read(buf),
            )
            3 -> ResponseResult.PayKeysend(
            FfiConverterTypePayKeysendResponse.read(buf),
            )
            // Likewise MultiPayKeysend shares the PayKeysendResponse converter with tag 3.
            4 -> ResponseResult.MultiPayKeysend(
            FfiConverterTypePayKeysendResponse.read(buf),
            )
            5 -> ResponseResult.MakeInvoice(
            FfiConverterTypeMakeInvoiceResponse.read(buf),
            )
            6 -> ResponseResult.LookupInvoice(
            FfiConverterTypeLookupInvoiceResponse.read(buf),
            )
            // ListTransactions is read as a sequence of LookupInvoiceResponse values through a
            // sequence converter, not as a single response.
            7 -> ResponseResult.ListTransactions(
            FfiConverterSequenceTypeLookupInvoiceResponse.read(buf),
            )
            // GetBalance and GetInfo read a payload here, unlike their request counterparts, which
            // are tag-only.
            8 -> ResponseResult.GetBalance(
            FfiConverterTypeGetBalanceResponse.read(buf),
            )
            9 -> ResponseResult.GetInfo(
            FfiConverterTypeGetInfoResponse.read(buf),
            )
            10 -> ResponseResult.MakeHoldInvoice(
            FfiConverterTypeMakeHoldInvoiceResponse.read(buf),
            )
            11 -> ResponseResult.CancelHoldInvoice(
            FfiConverterTypeCancelHoldInvoiceResponse.read(buf),
            )
            12 -> ResponseResult.SettleHoldInvoice(
            FfiConverterTypeSettleHoldInvoiceResponse.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Returns four bytes for the tag plus the nested converter's size for the payload; every
     * branch adds a payload size, since no variant here is tag-only. For example, a GetBalance
     * payload sized at 8 bytes gives 12.
     */
    @Suppress("UNUSED_EXPRESSION")
    override fun allocationSize(value: ResponseResult): ULong {
        // Being an expression with no else, this when has to list every ResponseResult subtype for
        // the code to compile.
        return when(value) {
            is ResponseResult.PayInvoice -> (
                    FfiConverterTypePayInvoiceResponse.allocationSize(value.payInvoice)
                    + 4UL
                )
            is ResponseResult.MultiPayInvoice -> (
                    FfiConverterTypePayInvoiceResponse.allocationSize(value.payInvoice)
                    + 4UL
                )
            is ResponseResult.PayKeysend -> (
                    FfiConverterTypePayKeysendResponse.allocationSize(value.payKeysend)
                    + 4UL
                )
            is ResponseResult.MultiPayKeysend -> (
                    FfiConverterTypePayKeysendResponse.allocationSize(value.payKeysend)
                    + 4UL
                )
            is ResponseResult.MakeInvoice -> (
                    FfiConverterTypeMakeInvoiceResponse.allocationSize(value.makeInvoice)
                    + 4UL
                )
            is ResponseResult.LookupInvoice -> (
                    FfiConverterTypeLookupInvoiceResponse.allocationSize(value.lookupInvoice)
                    + 4UL
                )
            is ResponseResult.ListTransactions -> (
                    FfiConverterSequenceTypeLookupInvoiceResponse.allocationSize(value.listTransactions)
                    + 4UL
                )
            is ResponseResult.GetBalance -> (
                    FfiConverterTypeGetBalanceResponse.allocationSize(value.getBalance)
                    + 4UL
                )
            is ResponseResult.GetInfo -> (
                    FfiConverterTypeGetInfoResponse.allocationSize(value.getInfo)
                    + 4UL
                )
            is ResponseResult.MakeHoldInvoice -> (
                    FfiConverterTypeMakeHoldInvoiceResponse.allocationSize(value.res)
                    + 4UL
                )
            is ResponseResult.CancelHoldInvoice -> (
                    FfiConverterTypeCancelHoldInvoiceResponse.allocationSize(value.res)
                    + 4UL
                )
            is ResponseResult.SettleHoldInvoice -> (
                    FfiConverterTypeSettleHoldInvoiceResponse.allocationSize(value.res)
                    + 4UL
                )
        }
    }

    /**
     * Puts the tag first and then the payload, mirroring read; the buffer needs
     * allocationSize(value) bytes free from its position, and putInt throws
     * BufferOverflowException when fewer than four bytes remain.
     */
    override fun write(value: ResponseResult, buf: ByteBuffer) {
        when(value) {
            is ResponseResult.PayInvoice -> {
                buf.putInt(1)
                FfiConverterTypePayInvoiceResponse.write(value.payInvoice, buf)
                Unit
            }
            is ResponseResult.MultiPayInvoice -> {
                // Tag 2 is written with the same converter and field as tag 1, so this tag is the
                // only thing that lets read return MultiPayInvoice instead of PayInvoice.
                buf.putInt(2)
                FfiConverterTypePayInvoiceResponse.write(value.payInvoice, buf)
                Unit
            }
            is ResponseResult.PayKeysend -> {
                buf.putInt(3)
                FfiConverterTypePayKeysendResponse.write(value.payKeysend, buf)
                Unit
            }
            is ResponseResult.MultiPayKeysend -> {
                // As with tag 2, only the 4 distinguishes this from PayKeysend, since both write a
                // PayKeysendResponse from the payKeysend field.
                buf.putInt(4)
                FfiConverterTypePayKeysendResponse.write(value.payKeysend, buf)
                Unit
            }
            is ResponseResult.MakeInvoice -> {
                buf.putInt(5)
                FfiConverterTypeMakeInvoiceResponse.write(value.makeInvoice, buf)
                Unit
            }
            is ResponseResult.LookupInvoice -> {
                buf.putInt(6)
                FfiConverterTypeLookupInvoiceResponse.write(value.lookupInvoice, buf)
                Unit
            }
            is ResponseResult.ListTransactions -> {
                buf.putInt(7)
                // The list is handed whole to the sequence converter, matching how read decodes
                // tag 7.
                FfiConverterSequenceTypeLookupInvoiceResponse.write(value.listTransactions, buf)
                Unit
            }
            is ResponseResult.GetBalance -> {
                buf.putInt(8)
                FfiConverterTypeGetBalanceResponse.write(value.getBalance, buf)
                Unit
            }
            is ResponseResult.GetInfo -> {
                buf.putInt(9)
                FfiConverterTypeGetInfoResponse.write(value.getInfo, buf)
                Unit
            }
            is ResponseResult.MakeHoldInvoice -> {
                // The hold-invoice variants keep their payload in a field named res.
                buf.putInt(10)
                FfiConverterTypeMakeHoldInvoiceResponse.write(value.res, buf)
                Unit
            }
            is ResponseResult.CancelHoldInvoice -> {
                buf.putInt(11)
                FfiConverterTypeCancelHoldInvoiceResponse.write(value.res, buf)
                Unit
            }
            is ResponseResult.SettleHoldInvoice -> {
                buf.putInt(12)
                FfiConverterTypeSettleHoldInvoiceResponse.write(value.res, buf)
                Unit
            }
        }
    }
}
