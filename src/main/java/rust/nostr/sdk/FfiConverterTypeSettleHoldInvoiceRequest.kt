/*
 * Converts SettleHoldInvoiceRequest to and from a buffer as its preimage string alone, handing
 * every step to FfiConverterString.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeSettleHoldInvoiceRequest: FfiConverterRustBuffer<SettleHoldInvoiceRequest> {
    override fun read(buf: ByteBuffer): SettleHoldInvoiceRequest {
        return SettleHoldInvoiceRequest(
            preimage = FfiConverterString.read(buf),
            
        )
    }

    override fun allocationSize(value: SettleHoldInvoiceRequest) = (
            FfiConverterString.allocationSize(value.`preimage`)
    )

    override fun write(value: SettleHoldInvoiceRequest, buf: ByteBuffer) {
            // The write order must match read: a single string field, with no variant tag or extra
            // prefix added at this level.
            FfiConverterString.write(value.`preimage`, buf)
    }
}
