/*
 * Converts the field-less SettleHoldInvoiceResponse: nothing is read or written, so it takes zero
 * bytes in the buffer.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeSettleHoldInvoiceResponse: FfiConverterRustBuffer<SettleHoldInvoiceResponse> {
    override fun read(buf: ByteBuffer): SettleHoldInvoiceResponse {
        return SettleHoldInvoiceResponse(
            
        )
    }

    override fun allocationSize(value: SettleHoldInvoiceResponse) = (
            0UL
    )

    /**
     * Writes nothing, which matches both read consuming no bytes and the size of 0.
     */
    override fun write(value: SettleHoldInvoiceResponse, buf: ByteBuffer) {
    }
}
