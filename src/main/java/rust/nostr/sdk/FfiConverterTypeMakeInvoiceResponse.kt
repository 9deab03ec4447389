/*
 * Moves a MakeInvoiceResponse across the buffer as eight fields in the order invoice, paymentHash,
 * description, descriptionHash, preimage, amount, createdAt, expiresAt. Only invoice uses a
 * non-optional converter; every other field goes through an Optional converter, so any of them may
 * be absent.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeMakeInvoiceResponse: FfiConverterRustBuffer<MakeInvoiceResponse> {
    override fun read(buf: ByteBuffer): MakeInvoiceResponse {
        // Four optional strings come one after another here. If two of them were reordered,
        // decoding would still succeed but would put values in the wrong fields, so keep this list
        // in step with write.
        return MakeInvoiceResponse(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalULong.read(buf),
            FfiConverterOptionalTypeTimestamp.read(buf),
            FfiConverterOptionalTypeTimestamp.read(buf),
        )
    }

    override fun allocationSize(value: MakeInvoiceResponse): ULong = (
            FfiConverterString.allocationSize(value.invoice) +
            FfiConverterOptionalString.allocationSize(value.paymentHash) +
            FfiConverterOptionalString.allocationSize(value.description) +
            FfiConverterOptionalString.allocationSize(value.descriptionHash) +
            FfiConverterOptionalString.allocationSize(value.preimage) +
            FfiConverterOptionalULong.allocationSize(value.amount) +
            FfiConverterOptionalTypeTimestamp.allocationSize(value.createdAt) +
            FfiConverterOptionalTypeTimestamp.allocationSize(value.expiresAt)
    )

    override fun write(value: MakeInvoiceResponse, buf: ByteBuffer) {
        FfiConverterString.write(value.invoice, buf)
        FfiConverterOptionalString.write(value.paymentHash, buf)
        FfiConverterOptionalString.write(value.description, buf)
        FfiConverterOptionalString.write(value.descriptionHash, buf)
        FfiConverterOptionalString.write(value.preimage, buf)
        FfiConverterOptionalULong.write(value.amount, buf)
        FfiConverterOptionalTypeTimestamp.write(value.createdAt, buf)
        FfiConverterOptionalTypeTimestamp.write(value.expiresAt, buf)
    }
}
