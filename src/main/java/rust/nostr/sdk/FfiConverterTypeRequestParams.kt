/*
 * Encodes and decodes RequestParams values in a ByteBuffer as a four-byte Int tag followed by the
 * chosen variant's payload. The tag runs from 1 to 12, one per variant, with payload bytes handed
 * to the per-request converters. write, allocationSize and read must agree on both the numbering
 * and each variant's nested converter, or a reader picks the wrong variant and misreads every byte
 * after it. GetBalance and GetInfo have no payload, so they occupy only the tag.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

object FfiConverterTypeRequestParams : FfiConverterRustBuffer<RequestParams> {
    /**
     * Reads the tag first, at the buffer's current position, then lets the matching converter
     * consume the payload, so the buffer is left just past this value for whatever follows it.
     */
    override fun read(buf: ByteBuffer): RequestParams {
        // A tag of 0, 13 or any negative value falls to the else branch and throws a
        // RuntimeException instead of returning a default variant.
        return when(buf.getInt()) {
            1 -> RequestParams.PayInvoice(
            FfiConverterTypePayInvoiceRequest.read(buf),
            )
            2 -> RequestParams.MultiPayInvoice(
            FfiConverterTypeMultiPayInvoiceRequest.read(buf),
            )
            3 -> RequestParams.PayKeysend(
            FfiConverterTypePayKeysendRequest.read(buf),
            )
            4 -> RequestParams.MultiPayKeysend(
            FfiConverterTypeMultiPayKeysendRequest.read(buf),
            )
            5 -> RequestParams.MakeInvoice(
            FfiConverterTypeMakeInvoiceRequest.read(buf),
            )
            6 -> RequestParams.LookupInvoice(
            FfiConverterTypeLookupInvoiceRequest.read(buf),
            )
            7 -> RequestParams.ListTransactions(
            FfiConverterTypeListTransactionsRequest.read(buf),
            )
            // These two branches read nothing beyond the tag, matching write, which puts only the
            // Int for them.
            8 -> RequestParams.GetBalance
            9 -> RequestParams.GetInfo
            10 -> RequestParams.MakeHoldInvoice(
            FfiConverterTypeMakeHoldInvoiceRequest.read(buf),
            )
            11 -> RequestParams.CancelHoldInvoice(
            FfiConverterTypeCancelHoldInvoiceRequest.read(buf),
            )
            12 -> RequestParams.SettleHoldInvoice(
            FfiConverterTypeSettleHoldInvoiceRequest.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Returns the bytes write will use for this value: four for the Int tag plus whatever the
     * nested converter reports for the payload. For example, a PayInvoice whose request the nested
     * converter sizes at 20 bytes needs 24, while GetBalance or GetInfo need just 4.
     */
    @Suppress("UNUSED_EXPRESSION")
    override fun allocationSize(value: RequestParams): ULong {
        // With no else branch, this when must cover every RequestParams subtype to compile, so a
        // new variant needs a branch here as well as in read and write.
        return when(value) {
            is RequestParams.PayInvoice -> (
                    FfiConverterTypePayInvoiceRequest.allocationSize(value.payInvoice)
                    + 4UL
                )
            is RequestParams.MultiPayInvoice -> (
                    FfiConverterTypeMultiPayInvoiceRequest.allocationSize(value.multiPayInvoice)
                    + 4UL
                )
            is RequestParams.PayKeysend -> (
                    FfiConverterTypePayKeysendRequest.allocationSize(value.payKeysend)
                    + 4UL
                )
            is RequestParams.MultiPayKeysend -> (
                    FfiConverterTypeMultiPayKeysendRequest.allocationSize(value.multiPayKeysend)
                    + 4UL
                )
            is RequestParams.MakeInvoice -> (
                    FfiConverterTypeMakeInvoiceRequest.allocationSize(value.makeInvoice)
                    + 4UL
                )
            is RequestParams.LookupInvoice -> (
                    FfiConverterTypeLookupInvoiceRequest.allocationSize(value.lookupInvoice)
                    + 4UL
                )
            is RequestParams.ListTransactions -> (
                    FfiConverterTypeListTransactionsRequest.allocationSize(value.listTransactions)
                    + 4UL
                )
            is RequestParams.GetBalance -> (
                    // Add the size for the Int that specifies the variant plus the size needed for all fields
                    4UL
                )
            is RequestParams.GetInfo -> (
                    // Add the size for the Int that specifies the variant plus the size needed for all fields
                    4UL
                )
            is RequestParams.MakeHoldInvoice -> (
                    FfiConverterTypeMakeHoldInvoiceRequest.allocationSize(value.req)
                    + 4UL
                )
            is RequestParams.CancelHoldInvoice -> (
                    FfiConverterTypeCancelHoldInvoiceRequest.allocationSize(value.req)
                    + 4UL
                )
            is RequestParams.SettleHoldInvoice -> (
                    FfiConverterTypeSettleHoldInvoiceRequest.allocationSize(value.req)
                    + 4UL
                )
        }
    }

    /**
     * Writes the tag before the payload, the same order read expects; the buffer needs
     * allocationSize(value) bytes free from its position, and putInt throws
     * BufferOverflowException when fewer than four bytes remain.
     */
    override fun write(value: RequestParams, buf: ByteBuffer) {
        when(value) {
            is RequestParams.PayInvoice -> {
                // Each tag written here is the number read maps back to the same variant; changing
                // one side alone breaks round-tripping.
                buf.putInt(1)
                FfiConverterTypePayInvoiceRequest.write(value.payInvoice, buf)
                Unit
            }
            is RequestParams.MultiPayInvoice -> {
                buf.putInt(2)
                FfiConverterTypeMultiPayInvoiceRequest.write(value.multiPayInvoice, buf)
                Unit
            }
            is RequestParams.PayKeysend -> {
                buf.putInt(3)
                FfiConverterTypePayKeysendRequest.write(value.payKeysend, buf)
                Unit
            }
            is RequestParams.MultiPayKeysend -> {
                buf.putInt(4)
                FfiConverterTypeMultiPayKeysendRequest.write(value.multiPayKeysend, buf)
                Unit
            }
            is RequestParams.MakeInvoice -> {
                buf.putInt(5)
                FfiConverterTypeMakeInvoiceRequest.write(value.makeInvoice, buf)
                Unit
            }
            is RequestParams.LookupInvoice -> {
                buf.putInt(6)
                FfiConverterTypeLookupInvoiceRequest.write(value.lookupInvoice, buf)
                Unit
            }
            is RequestParams.ListTransactions -> {
                buf.putInt(7)
                FfiConverterTypeListTransactionsRequest.write(value.listTransactions, buf)
                Unit
            }
            is RequestParams.GetBalance -> {
                // No payload follows for GetBalance, so this value takes exactly the 4 bytes
                // allocationSize counts.
                buf.putInt(8)
                Unit
            }
            is RequestParams.GetInfo -> {
                buf.putInt(9)
                Unit
            }
            is RequestParams.MakeHoldInvoice -> {
                // The hold-invoice variants keep their payload in a field named req rather than
                // one named after the variant.
                buf.putInt(10)
                FfiConverterTypeMakeHoldInvoiceRequest.write(value.req, buf)
                Unit
            }
            is RequestParams.CancelHoldInvoice -> {
                buf.putInt(11)
                FfiConverterTypeCancelHoldInvoiceRequest.write(value.req, buf)
                Unit
            }
            is RequestParams.SettleHoldInvoice -> {
                buf.putInt(12)
                FfiConverterTypeSettleHoldInvoiceRequest.write(value.req, buf)
                Unit
            }
        }
    }
}
