/*
 * Wraps a native relay builder handle, reached through JNA, in a Kotlin object whose setters each
 * pass a cloned handle and lowered arguments to a native function, then lift the returned handle
 * into a RelayBuilder. Lifetime is tracked by a call counter that starts at 1: callWithPointer
 * raises it for the length of each native call, and destroy removes the initial count once.
 * Whichever decrement brings the counter to 0 calls cleanable.clean(), which runs the free action
 * registered at construction. Once the counter is 0, any further method call throws
 * IllegalStateException.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class RelayBuilder : Disposable, AutoCloseable, RelayBuilderInterface
{

    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(pointer: Pointer) {
        // Takes a native handle and registers a clean action that holds only the pointer, so the
        // action does not keep this object reachable.
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(noPointer: NoPointer) {
        // With no handle, the registered action finds a null pointer and frees nothing.
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    // Asks the native side for a new builder and hands the returned pointer to the pointer
    // constructor, which registers its cleanup.
    constructor() :
        this(
        uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_constructor_relaybuilder_new(_status)
})

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1, the count held by the object itself. For example, if a call is running the
    // counter is 2, destroy drops it to 1, and the call's own decrement then reaches 0 and frees
    // the handle.
    private val callCounter: AtomicLong = AtomicLong(1L)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Makes the object usable with Kotlin's use block.
        this.destroy()
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // A count of 0 means clean() has already run, so the pointer must not be used.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Refuses to increment past Long.MAX_VALUE, which would wrap to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The block receives a freshly cloned handle rather than the stored pointer.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        /**
         * Frees only when a pointer exists, which makes instances built from NoPointer a no-op
         * here.
         */
        override fun run() {
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_free_relaybuilder(ptr, status)
                }
            }
        }
    }

    // pointer!! throws NullPointerException on an instance built from NoPointer.
    fun uniffiClonePointer(): Pointer {
        return uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_clone_relaybuilder(pointer!!, status)
        }
    }

    





    // Unlike the other setters, this one calls through uniffiRustCallWithError, so a failure
    // reported by the native side surfaces as NostrSdkException.
    @Throws(NostrSdkException::class)override fun `addr`(`ipAddr`: kotlin.String): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCallWithError(NostrSdkException) { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_addr(it, FfiConverterString.lower(`ipAddr`), _status)
}
    })
    }
    

    // Like every setter below, this returns a RelayBuilder that FfiConverterTypeRelayBuilder lifts
    // from the handle the native call returns.
    override fun `authDm`(`enable`: kotlin.Boolean): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_auth_dm(it, FfiConverterBoolean.lower(`enable`), _status)
}
    })
    }
    

    override fun `database`(`database`: NostrDatabase): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_database(it, FfiConverterTypeNostrDatabase.lower(`database`), _status)
}
    })
    }
    

    // The ULong is lowered by FfiConverterULong before crossing to the native side, and the same
    // holds for the other ULong limits below.
    override fun `defaultFilterLimit`(`limit`: kotlin.ULong): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_default_filter_limit(it, FfiConverterULong.lower(`limit`), _status)
}
    })
    }
    

    override fun `maxConnections`(`max`: kotlin.ULong): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_max_connections(it, FfiConverterULong.lower(`max`), _status)
}
    })
    }
    

    override fun `maxFilterLimit`(`max`: kotlin.ULong): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_max_filter_limit(it, FfiConverterULong.lower(`max`), _status)
}
    })
    }
    

    override fun `maxSubidLength`(`max`: kotlin.ULong): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_max_subid_length(it, FfiConverterULong.lower(`max`), _status)
}
    })
    }
    

    override fun `minPow`(`difficulty`: kotlin.UByte): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_min_pow(it, FfiConverterUByte.lower(`difficulty`), _status)
}
    })
    }
    

    override fun `nip42`(`opts`: RelayBuilderNip42): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_nip42(it, FfiConverterTypeRelayBuilderNip42.lower(`opts`), _status)
}
    })
    }
    

    // The port is a UShort, so values are limited to 0 through 65535 before lowering.
    override fun `port`(`port`: kotlin.UShort): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_port(it, FfiConverterUShort.lower(`port`), _status)
}
    })
    }
    

    override fun `queryPolicy`(`policy`: QueryPolicy): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_query_policy(it, FfiConverterTypeQueryPolicy.lower(`policy`), _status)
}
    })
    }
    

    override fun `rateLimit`(`limit`: RateLimit): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_rate_limit(it, FfiConverterTypeRateLimit.lower(`limit`), _status)
}
    })
    }
    

    // This is the last setter and follows the same pattern: the policy is lowered by
    // FfiConverterTypeWritePolicy, and the returned handle is lifted into a RelayBuilder.
    override fun `writePolicy`(`policy`: WritePolicy): RelayBuilder =
        callWithPointer {
    FfiConverterTypeRelayBuilder.lift(it.let { uniffiRustCall() { _status -> 
    UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_relaybuilder_write_policy(it, FfiConverterTypeWritePolicy.lower(`policy`), _status)
}
    })
    }
    

    

    /**
     * @suppress
     */
    companion object
    

}
