/*
 * Converts a MakeHoldInvoiceRequest to and from a ByteBuffer as six fields in a fixed order:
 * amount, description, descriptionHash, expiry, paymentHash, cltvExpiryDelta. read, write and
 * allocationSize must all follow the same order, because the buffer carries no field names and
 * each converter reads only the bytes it expects.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeMakeHoldInvoiceRequest: FfiConverterRustBuffer<MakeHoldInvoiceRequest> {
    override fun read(buf: ByteBuffer): MakeHoldInvoiceRequest {
        // These arguments are positional, so their order must match both the constructor's
        // parameters and the order write uses. Swapping the two optional strings would quietly
        // exchange description and descriptionHash.
        return MakeHoldInvoiceRequest(
            FfiConverterULong.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalULong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalUInt.read(buf),
        )
    }

    override fun allocationSize(value: MakeHoldInvoiceRequest): ULong = (
            FfiConverterULong.allocationSize(value.amount) +
            FfiConverterOptionalString.allocationSize(value.description) +
            FfiConverterOptionalString.allocationSize(value.descriptionHash) +
            FfiConverterOptionalULong.allocationSize(value.expiry) +
            FfiConverterString.allocationSize(value.paymentHash) +
            FfiConverterOptionalUInt.allocationSize(value.cltvExpiryDelta)
    )

    override fun write(value: MakeHoldInvoiceRequest, buf: ByteBuffer) {
        FfiConverterULong.write(value.amount, buf)
        FfiConverterOptionalString.write(value.description, buf)
        FfiConverterOptionalString.write(value.descriptionHash, buf)
        FfiConverterOptionalULong.write(value.expiry, buf)
        FfiConverterString.write(value.paymentHash, buf)
        FfiConverterOptionalUInt.write(value.cltvExpiryDelta, buf)
    }
}
