/*
 * Converts a nullable TransactionType to and from a byte buffer as one tag byte, 0 for null and 1
 * otherwise, followed by the inner converter's bytes only when a value is present.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeTransactionType: FfiConverterRustBuffer<TransactionType?> {
    override fun read(buf: ByteBuffer): TransactionType? {
        // Any tag other than 0 counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeTransactionType.read(buf)
    }

    override fun allocationSize(value: TransactionType?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeTransactionType.allocationSize(value)
        }
    }

    override fun write(value: TransactionType?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeTransactionType.write(value, buf)
        }
    }
}
