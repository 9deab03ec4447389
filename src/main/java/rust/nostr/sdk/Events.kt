/*
 * Wraps a native events collection reached through a JNA pointer and offers queries (contains,
 * first, isEmpty, len), merge and conversion to a list. Every query runs through callWithPointer.
 * It raises a shared call counter, hands a freshly cloned pointer to the native function, checks
 * the returned call status and then releases its count. The counter starts at 1 for the object
 * itself, and destroy or close removes that unit. Whichever release brings the counter to 0 runs
 * the registered clean action that frees the native object, and any later call throws
 * IllegalStateException.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class Events : Disposable, AutoCloseable, EventsInterface {

    constructor(pointer: Pointer) {
        this.pointer = pointer
        // Registers UniffiCleanAction with the shared cleaner, and cleanable.clean() later runs it
        // to free the native object behind this pointer.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        // With a null pointer, uniffiClonePointer fails on pointer!! and the clean action has
        // nothing to free.
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(null))
    }

    /**
     * Guards destroy so the initial counter unit is removed at most once, even if destroy or close
     * is called repeatedly.
     */
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference, and each in-flight call adds one, so the native
     * object is freed only after destroy has run and no call is still using it.
     */
    private val callCounter: AtomicLong = AtomicLong(1)

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    /**
     * Synchronized only serialises close callers, while destroy itself relies on wasDestroyed for
     * its single-run rule.
     */
    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // Example: the counter is 1, a call raises it to 2, destroy drops it to 1, and the
            // call's finally drops it to 0 and cleans, so the free waits for the call to end.
            val c = this.callCounter.get()
            // 0 means the final release already ran the clean action, so the pointer may no longer
            // be valid.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (!this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The block receives a cloned pointer rather than the stored one, and the native
            // method consumes that clone.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Static nested class, so the cleanup action holds no reference to this object.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            // A null pointer, which comes from the NoPointer constructor, leaves nothing to free.
            pointer?.let { ptr ->
                val handler = UniffiNullRustCallStatusErrorHandler
                val status = UniffiRustCallStatus()
                UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_free_events(ptr, status)
                // A failed free is reported through the status check with the null error handler.
                uniffiCheckCallStatus(handler, status)
            }
        }
    }

    fun uniffiClonePointer(): Pointer {
        val handler = UniffiNullRustCallStatusErrorHandler
        val status = UniffiRustCallStatus()
        // Asks the native side for a clone of the stored pointer on every call, and pointer!!
        // throws NullPointerException for an object built with NoPointer.
        val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_clone_events(pointer!!, status)
        uniffiCheckCallStatus(handler, status)
        return result
    }

    override fun contains(event: Event): Boolean {
        return FfiConverterBoolean.lift(
            callWithPointer {
                val handler = UniffiNullRustCallStatusErrorHandler
                val status = UniffiRustCallStatus()
                // The event is lowered to its native form for the call, and the native boolean
                // result is lifted back to Boolean.
                val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_events_contains(
                    it, FfiConverterTypeEvent.lower(event), status
                )
                uniffiCheckCallStatus(handler, status)
                result
            }
        )
    }

    override fun first(): Event? {
        return FfiConverterOptionalTypeEvent.lift(
            callWithPointer {
                val handler = UniffiNullRustCallStatusErrorHandler
                val status = UniffiRustCallStatus()
                // The native optional result is lifted to an Event, or to null when the collection
                // yields none.
                val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_events_first(it, status)
                uniffiCheckCallStatus(handler, status)
                result
            }
        )
    }

    override fun isEmpty(): Boolean {
        return FfiConverterBoolean.lift(
            callWithPointer {
                val handler = UniffiNullRustCallStatusErrorHandler
                val status = UniffiRustCallStatus()
                val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_events_is_empty(it, status)
                uniffiCheckCallStatus(handler, status)
                result
            }
        )
    }

    override fun len(): ULong {
        return FfiConverterULong.lift(
            callWithPointer {
                val handler = UniffiNullRustCallStatusErrorHandler
                val status = UniffiRustCallStatus()
                // The native unsigned count is lifted to ULong.
                val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_events_len(it, status)
                uniffiCheckCallStatus(handler, status)
                result
            }
        )
    }

    @Throws(NostrSdkException::class)
    override fun merge(other: Events): Events {
        return FfiConverterTypeEvents.lift(
            callWithPointer {
                // Uses NostrSdkException's handler, so a native error surfaces as that exception,
                // unlike the null handler used by the plain queries.
                val handler = NostrSdkException.ErrorHandler
                val status = UniffiRustCallStatus()
                // Both this collection and the lowered other are passed in, and the returned value
                // is lifted into a new Events wrapper.
                val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_events_merge(
                    it, FfiConverterTypeEvents.lower(other), status
                )
                uniffiCheckCallStatus(handler, status)
                result
            }
        )
    }

    @Throws(NostrSdkException::class)
    override fun toVec(): List<Event> {
        return FfiConverterSequenceTypeEvent.lift(
            callWithPointer {
                val handler = NostrSdkException.ErrorHandler
                val status = UniffiRustCallStatus()
                // The returned serialized sequence is lifted into a Kotlin List of Event, and a
                // native error throws NostrSdkException as in merge.
                val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_events_to_vec(it, status)
                uniffiCheckCallStatus(handler, status)
                result
            }
        )
    }

    companion object
}
