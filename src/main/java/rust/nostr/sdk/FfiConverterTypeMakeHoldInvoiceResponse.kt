/*
 * Serializes a MakeHoldInvoiceResponse as nine fields in a row, from the transaction type through
 * to the optional JSON metadata. Each field is handed to its own converter, so this object only
 * decides the order. allocationSize predicts how many bytes write will produce, and read must take
 * the same fields in the same order to rebuild the value.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeMakeHoldInvoiceResponse: FfiConverterRustBuffer<MakeHoldInvoiceResponse> {
    override fun read(buf: ByteBuffer): MakeHoldInvoiceResponse {
        return MakeHoldInvoiceResponse(
            FfiConverterTypeTransactionType.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterTypeTimestamp.read(buf),
            FfiConverterTypeTimestamp.read(buf),
            FfiConverterOptionalTypeJsonValue.read(buf),
        )
    }

    /**
     * The total is the plain sum of each field's own size, so a buffer sized from it has room for
     * everything write puts in. The two Timestamp fields share a converter but are counted
     * separately.
     */
    override fun allocationSize(value: MakeHoldInvoiceResponse): ULong = (
            FfiConverterTypeTransactionType.allocationSize(value.transactionType) +
            FfiConverterOptionalString.allocationSize(value.invoice) +
            FfiConverterOptionalString.allocationSize(value.description) +
            FfiConverterOptionalString.allocationSize(value.descriptionHash) +
            FfiConverterString.allocationSize(value.paymentHash) +
            FfiConverterULong.allocationSize(value.amount) +
            FfiConverterTypeTimestamp.allocationSize(value.createdAt) +
            FfiConverterTypeTimestamp.allocationSize(value.expiresAt) +
            FfiConverterOptionalTypeJsonValue.allocationSize(value.metadata)
    )

    override fun write(value: MakeHoldInvoiceResponse, buf: ByteBuffer) {
        FfiConverterTypeTransactionType.write(value.transactionType, buf)
        FfiConverterOptionalString.write(value.invoice, buf)
        FfiConverterOptionalString.write(value.description, buf)
        FfiConverterOptionalString.write(value.descriptionHash, buf)
        FfiConverterString.write(value.paymentHash, buf)
        FfiConverterULong.write(value.amount, buf)
        FfiConverterTypeTimestamp.write(value.createdAt, buf)
        FfiConverterTypeTimestamp.write(value.expiresAt, buf)
        FfiConverterOptionalTypeJsonValue.write(value.metadata, buf)
    }
}
