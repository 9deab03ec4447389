/*
 * Lets native code ask a Kotlin QueryPolicy, looked up by handle in
 * FfiConverterTypeQueryPolicy.handleMap, whether to admit a query. admitQuery starts a coroutine
 * and returns at once with a foreign future; the PolicyResult or an error later reaches native
 * code through the completion callback together with its callback data. uniffiFree removes the
 * handle, and register passes the vtable to the native library.
 */
package rust.nostr.sdk

import com.sun.jna.Pointer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Callback Interface

object uniffiCallbackInterfaceQueryPolicy {
    internal object admitQuery: UniffiCallbackInterfaceQueryPolicyMethod0 {
        override fun callback(`uniffiHandle`: Long,`query`: Pointer,`socketAddr`: RustBuffer.ByValue,`uniffiFutureCallback`: UniffiForeignFutureCompleteRustBuffer,`uniffiCallbackData`: Long,`uniffiOutReturn`: UniffiForeignFuture, ) {
            val kotlinCallbackInterface = FfiConverterTypeQueryPolicy.handleMap.get(`uniffiHandle`)

            val makeCall = suspend {
                kotlinCallbackInterface.`admitQuery`(
                    FfiConverterTypeFilter.lift(`query`),
                    FfiConverterString.lift(`socketAddr`),
                )
            }

            val writeReturn = { value: PolicyResult ->
                val result = UniffiForeignFutureStructRustBuffer.UniffiByValue(
                    FfiConverterTypePolicyResult.lower(value),
                    UniffiRustCallStatus.ByValue()
                )
                result.write()
                uniffiFutureCallback.callback(uniffiCallbackData, result)
            }

            val writeError = { status: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureStructRustBuffer.UniffiByValue(
                        RustBuffer.ByValue(),
                        status,
                    )
                )
            }

            // Launching in GlobalScope means admitQuery returns without waiting for the policy's
            // answer.
            val job: Job = GlobalScope.launch {
                try {
                    // Any Exception, including one thrown by the policy, becomes status code 2
                    // with the exception text; no typed error conversion happens here.
                    writeReturn(makeCall())
                } catch (e: Exception) {
                    // 2 marks an unexpected error on the Rust side
                    writeError(
                        UniffiRustCallStatus.create(
                            2.toByte(),
                            FfiConverterString.lower(e.toString()),
                        )
                    )
                }
            }
            // The job is stored under a new handle so native code can refer to it later, with
            // uniffiForeignFutureFreeImpl given as the release function.
            val handle = uniffiForeignFutureHandleMap.insert(job)
            uniffiOutReturn.uniffiSetValue(UniffiForeignFuture(handle, uniffiForeignFutureFreeImpl))
        }
    }
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        @Throws(InternalException::class)
        override fun callback(handle: Long) {
            FfiConverterTypeQueryPolicy.handleMap.remove(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceQueryPolicy.UniffiByValue(
            admitQuery, 
            uniffiFree, 
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_nostr_sdk_ffi_fn_init_callback_vtable_querypolicy(vtable)
    }
}
