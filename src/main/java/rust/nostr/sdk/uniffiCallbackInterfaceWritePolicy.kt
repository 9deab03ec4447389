/*
 * Lets Rust call a Kotlin WritePolicy implementation through a vtable of two callbacks, which
 * register hands to the native library. admitEvent looks up the Kotlin object by handle and
 * converts the event and socket address. It runs the suspend admitEvent in a coroutine and later
 * reports either the lowered PolicyResult or an error status through the future callback.
 * uniffiFree removes the handle-map entry when Rust releases the object.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("UNUSED_PARAMETER")
internal object uniffiCallbackInterfaceWritePolicy {
    /**
     * Built once when the object initialises and passed by value to register.
     */
    internal var vtable =
        UniffiVTableCallbackInterfaceWritePolicy.UniffiByValue(
            admitEvent,
            uniffiFree,
        )

    internal fun register(lib: UniffiLib) {
        lib.uniffi_nostr_sdk_ffi_fn_init_callback_vtable_writepolicy(vtable)
    }
    internal object admitEvent : UniffiCallbackInterfaceWritePolicyMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `event`: Pointer,
            `socketAddr`: RustBuffer.ByValue,
            uniffiFutureCallback: UniffiForeignFutureCompleteRustBuffer,
            uniffiCallbackData: Long,
            uniffiOutReturn: UniffiForeignFuture,
        ) {
            // The handle comes from Rust and must still be in handleMap, so uniffiFree must not
            // have removed it yet.
            val uniffiObj = FfiConverterTypeWritePolicy.handleMap.get(uniffiHandle)
            val makeCall = suspend {
                uniffiObj.`admitEvent`(
                    FfiConverterTypeEvent.lift(`event`),
                    FfiConverterString.lift(`socketAddr`))
            }

            // The result is lowered into a RustBuffer with a freshly constructed call status, and
            // write() copies the struct fields to native memory before the callback reads them.
            val handleSuccess = { returnValue: rust.nostr.sdk.PolicyResult ->
                val uniffiResult = UniffiForeignFutureStructRustBuffer.UniffiByValue(
                    FfiConverterTypePolicyResult.lower(returnValue),
                    UniffiRustCallStatus.ByValue(),
                )
                uniffiResult.write()
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    uniffiResult
                )
            }

            // The error path sends an empty RustBuffer together with the given status.
            val handleError = { callStatus: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureStructRustBuffer.UniffiByValue(
                        RustBuffer.ByValue(),
                        callStatus,
                    )
                )
            }
            // Any exception from the call or its result handling is reported to Rust as an unexpected error (status 2)
            val job = GlobalScope.launch {
                try {
                    handleSuccess(makeCall())
                } catch (e: Exception) {
                    handleError(UniffiRustCallStatus.create(
                        2.toByte(),
                        FfiConverterString.lower(e.toString()),
                    ))
                }
            }
            // The callback returns at once, and the stored job handle lets Rust release the future
            // through uniffiForeignFutureFreeImpl.
            val handle = uniffiForeignFutureHandleMap.insert(job)
            uniffiOutReturn.uniffiSetValue(UniffiForeignFuture(
                handle,
                uniffiForeignFutureFreeImpl
            ))
        }

    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // After removal, a later admitEvent with this handle can no longer find its object.
            FfiConverterTypeWritePolicy.handleMap.remove(handle)
        }
    }

}
