/*
 * Wraps a native file-metadata object held by a pointer, and every operation on it is a native
 * call. A call counter that starts at 1 and a cleaner registration together decide when the native
 * free runs. callWithPointer raises the counter around each call, destroy drops the initial count
 * once, and whichever decrement reaches zero triggers the clean action. Each method passes a
 * cloned pointer and lowered arguments to a native function, checks the returned status and lifts
 * the result. The setter-style methods return a FileMetadata lifted from the returned pointer.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * File Metadata
 */
public open class FileMetadata: Disposable, AutoCloseable, FileMetadataInterface {

    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    /**
     * Starts at 1 for the object's own reference and rises by one for each call in flight. For
     * example, with one call running, destroy takes it from 2 to 1 and the call's final decrement
     * takes it to 0, so the free waits until the call ends.
     */
    private val callCounter: AtomicLong = AtomicLong(1)

    constructor(pointer: Pointer) {
        this.pointer = pointer
        // Registers the free action so it can run through cleanable.clean once the counter reaches
        // zero.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        this.pointer = null
        // Registers the null pointer, so the clean action here does nothing.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * Create new file metadata from URL, MIME type and hash
     */
    @Throws(NostrSdkException::class)
    constructor(url: kotlin.String, mimeType: kotlin.String, hash: kotlin.String) :
        this(
            UniffiRustCallStatus().let { status ->
                val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_constructor_filemetadata_new(
                    FfiConverterString.lower(url),
                    FfiConverterString.lower(mimeType),
                    FfiConverterString.lower(hash),
                    status,
                )
                // A failed status throws NostrSdkException before the result reaches the primary
                // constructor, so no wrapper is built for a failed call.
                uniffiCheckCallStatus(NostrSdkException.ErrorHandler, status)
                result
            }
        )

    override fun destroy() {
        // getAndSet makes only the first destroy give up the initial count; later calls see true
        // and leave the counter alone.
        this.wasDestroyed.getAndSet(true).let { wasAlreadyDestroyed ->
            if (!wasAlreadyDestroyed && this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    override fun close() {
        synchronized(this) { this.destroy() }
    }

    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means the initial count and all call counts are gone, and the native object may
            // already have been freed.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            // Stops c + 1 from wrapping to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The block receives a clone from uniffiClonePointer rather than the stored pointer.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only if destroy ran while this call was in flight.
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            // Objects built with NoPointer pass null, so nothing is freed.
            pointer?.let { ptr ->
                val status = UniffiRustCallStatus()
                UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_free_filemetadata(ptr, status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            }
        }
    }

    fun uniffiClonePointer(): Pointer {
        val status = UniffiRustCallStatus()
        // pointer!! throws for NoPointer instances, so every method on them fails here.
        val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_clone_filemetadata(pointer!!, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return result
    }

    /**
     * Add encryption properties
     */
    override fun `aes256Gcm`(`key`: kotlin.String, `iv`: kotlin.String): FileMetadata {
        return callWithPointer {
    UniffiRustCallStatus().let { status ->
    val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_filemetadata_aes_256_gcm(
        it,
        FfiConverterString.lower(`key`),FfiConverterString.lower(`iv`),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
        }.let {
            // The returned pointer becomes a separate FileMetadata through the converter, not this
            // instance.
            FfiConverterTypeFileMetadata.lift(it)
        }
    }
    

    override fun `blurhash`(`blurhash`: kotlin.String): FileMetadata {
        return callWithPointer {
    UniffiRustCallStatus().let { status ->
    val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_filemetadata_blurhash(
        it,
        FfiConverterString.lower(`blurhash`),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
        }.let {
            FfiConverterTypeFileMetadata.lift(it)
        }
    }
    

    /**
     * ImageDimensions is lowered by its own converter before the call.
     */
    override fun `dimensions`(`dim`: ImageDimensions): FileMetadata {
        return callWithPointer {
    UniffiRustCallStatus().let { status ->
    val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_filemetadata_dimensions(
        it,
        FfiConverterTypeImageDimensions.lower(`dim`),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
        }.let {
            FfiConverterTypeFileMetadata.lift(it)
        }
    }
    

    override fun `magnet`(`magnet`: kotlin.String): FileMetadata {
        return callWithPointer {
    UniffiRustCallStatus().let { status ->
    val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_filemetadata_magnet(
        it,
        FfiConverterString.lower(`magnet`),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
        }.let {
            FfiConverterTypeFileMetadata.lift(it)
        }
    }
    

    /**
     * The size is passed as an unsigned 64-bit value through FfiConverterULong.
     */
    override fun `size`(`size`: kotlin.ULong): FileMetadata {
        return callWithPointer {
    UniffiRustCallStatus().let { status ->
    val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_filemetadata_size(
        it,
        FfiConverterULong.lower(`size`),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
        }.let {
            FfiConverterTypeFileMetadata.lift(it)
        }
    }
    

    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true

        // Arguments that are not FileMetadata return false without a native call; otherwise the
        // native comparison decides equality.
        if (other !is FileMetadata) return false

        return FfiConverterBoolean.lift(callWithPointer {
    UniffiRustCallStatus().let { status ->
    val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_filemetadata_uniffi_trait_eq_eq(
        it,
        FfiConverterTypeFileMetadata.lower(other),
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
        })
    }

    /**
     * The native hash comes back as a ULong and toInt keeps its low 32 bits, so 0x1_0000_0005
     * becomes 5.
     */
    override fun hashCode(): kotlin.Int {
        return FfiConverterULong.lift(callWithPointer {
    UniffiRustCallStatus().let { status ->
    val result = UniffiLib.INSTANCE.uniffi_nostr_sdk_ffi_fn_method_filemetadata_uniffi_trait_hash(
        it,
        status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    result
}
        }).toInt()
    }

    companion object

}
