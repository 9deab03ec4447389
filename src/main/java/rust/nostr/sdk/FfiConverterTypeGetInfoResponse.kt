/*
 * Converts GetInfoResponse to and from a byte buffer as its eight fields laid out one after
 * another, with no tag because the type has a single shape. read, allocationSize and write must
 * list the fields in the same order: alias, color, pubkey, network, blockHeight, blockHash,
 * methods, notifications.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeGetInfoResponse: FfiConverterRustBuffer<GetInfoResponse> {
    override fun read(buf: ByteBuffer): GetInfoResponse {
        // Values are read positionally into the constructor in the order write emits them; the
        // fifth read uses the optional UInt converter for blockHeight, while its neighbours are
        // optional strings.
        return GetInfoResponse(
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalUInt.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypeMethod.read(buf),
            FfiConverterSequenceString.read(buf),
            )
    }

    /**
     * The total is the sum of each field's converter size, with no extra bytes for a tag or
     * header.
     */
    override fun allocationSize(value: GetInfoResponse): ULong = (
            FfiConverterOptionalString.allocationSize(value.`alias`)
            + FfiConverterOptionalString.allocationSize(value.`color`)
            + FfiConverterOptionalString.allocationSize(value.`pubkey`)
            + FfiConverterOptionalString.allocationSize(value.`network`)
            + FfiConverterOptionalUInt.allocationSize(value.`blockHeight`)
            + FfiConverterOptionalString.allocationSize(value.`blockHash`)
            + FfiConverterSequenceTypeMethod.allocationSize(value.`methods`)
            + FfiConverterSequenceString.allocationSize(value.`notifications`)
    )

    override fun write(value: GetInfoResponse, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.`alias`, buf)
        FfiConverterOptionalString.write(value.`color`, buf)
        FfiConverterOptionalString.write(value.`pubkey`, buf)
        FfiConverterOptionalString.write(value.`network`, buf)
        FfiConverterOptionalUInt.write(value.`blockHeight`, buf)
        FfiConverterOptionalString.write(value.`blockHash`, buf)
        FfiConverterSequenceTypeMethod.write(value.`methods`, buf)
        FfiConverterSequenceString.write(value.`notifications`, buf)
    }
}
