package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeNostrConnectMessage : FfiConverterRustBuffer<NostrConnectMessage> {
    override fun read(buf: ByteBuffer): NostrConnectMessage {
        return when(buf.getInt()) {
            // Fields are read by position: id, method, params for a request, and id, result, error
            // for a response. This order must match write and allocationSize.
            1 -> NostrConnectMessage.Request(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
                FfiConverterSequenceString.read(buf),
                )
            // result and error are each optional and decoded independently, so a response may
            // carry both, either or neither.
            2 -> NostrConnectMessage.Response(
                FfiConverterString.read(buf),
                FfiConverterOptionalString.read(buf),
                FfiConverterOptionalString.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Sum of the 4-byte tag and each field's encoded size. It must match what write emits for the
     * same value.
     */
    override fun allocationSize(value: NostrConnectMessage): ULong = when(value) {
        is NostrConnectMessage.Request -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`id`)
                + FfiConverterString.allocationSize(value.`method`)
                + FfiConverterSequenceString.allocationSize(value.`params`)
            )
        }
        is NostrConnectMessage.Response -> {
             // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
                + FfiConverterString.allocationSize(value.`id`)
                + FfiConverterOptionalString.allocationSize(value.`result`)
                + FfiConverterOptionalString.allocationSize(value.`error`)
            )
        }
    }

    /**
     * Writing fields in a different order than read expects would assign each field's bytes to the
     * wrong field on decode.
     */
    override fun write(value: NostrConnectMessage, buf: ByteBuffer) {
        when(value) {
            is NostrConnectMessage.Request -> {
                buf.putInt(1)
                FfiConverterString.write(value.`id`, buf)
                FfiConverterString.write(value.`method`, buf)
                FfiConverterSequenceString.write(value.`params`, buf)
                Unit
            }
            is NostrConnectMessage.Response -> {
                buf.putInt(2)
                FfiConverterString.write(value.`id`, buf)
                FfiConverterOptionalString.write(value.`result`, buf)
                FfiConverterOptionalString.write(value.`error`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression which should fail to compile if not exhaustive */ }
    }


}
