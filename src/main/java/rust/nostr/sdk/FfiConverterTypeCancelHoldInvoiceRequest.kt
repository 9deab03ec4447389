/*
 * Converts a CancelHoldInvoiceRequest, whose only serialized field is paymentHash, by passing each
 * read, size and write to FfiConverterString.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeCancelHoldInvoiceRequest: FfiConverterRustBuffer<CancelHoldInvoiceRequest> {
    override fun read(buf: ByteBuffer): CancelHoldInvoiceRequest {
        // Fields are read in constructor order, which must match the order write uses.
        return CancelHoldInvoiceRequest(
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: CancelHoldInvoiceRequest): ULong = (
            FfiConverterString.allocationSize(value.paymentHash)
    )

    override fun write(value: CancelHoldInvoiceRequest, buf: ByteBuffer) {
            FfiConverterString.write(value.paymentHash, buf)
    }
}
