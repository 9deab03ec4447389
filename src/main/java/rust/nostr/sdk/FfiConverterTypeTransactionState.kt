/*
 * Maps TransactionState to a 4-byte int equal to its declaration position plus one, so reordering
 * the enum's constants changes the wire numbers.
 */
package rust.nostr.sdk

import java.nio.ByteBuffer

public object FfiConverterTypeTransactionState: FfiConverterRustBuffer<TransactionState> {
    override fun read(buf: ByteBuffer) = try {
        // Tag 0 gives index -1 and an oversized tag overruns the array; both are rethrown with
        // their cause.
        TransactionState.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: TransactionState) = 4UL

    override fun write(value: TransactionState, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
