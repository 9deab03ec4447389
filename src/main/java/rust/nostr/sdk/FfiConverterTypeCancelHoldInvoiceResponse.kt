/*
 * Encodes CancelHoldInvoiceResponse as zero bytes: write emits nothing, allocationSize is 0, and
 * read builds a fresh instance without consuming the buffer.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeCancelHoldInvoiceResponse: FfiConverterRustBuffer<CancelHoldInvoiceResponse> {
    override fun read(buf: ByteBuffer): CancelHoldInvoiceResponse {
        return CancelHoldInvoiceResponse(
        )
    }

    override fun allocationSize(value: CancelHoldInvoiceResponse): ULong = 0UL

    override fun write(value: CancelHoldInvoiceResponse, buf: ByteBuffer) {
    }
}
