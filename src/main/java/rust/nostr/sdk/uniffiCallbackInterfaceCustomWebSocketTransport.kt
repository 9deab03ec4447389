/*
 * Bridges native calls into a Kotlin CustomWebSocketTransport: each callback takes a handle, finds
 * the Kotlin object in FfiConverterTypeCustomWebSocketTransport.handleMap and calls it.
 * supportPing answers synchronously through an out-parameter, while connect returns a foreign
 * future whose outcome reaches native code later through the supplied completion callback.
 * uniffiFree drops the handle from the map, and register must pass the vtable to the native
 * library before native code can call any of these.
 */
package rust.nostr.sdk

import com.sun.jna.ptr.ByteByReference

// Callback Interface

object uniffiCallbackInterfaceCustomWebSocketTransport {
    internal object supportPing: UniffiCallbackInterfaceCustomWebSocketTransportMethod0 {
        override fun callback(`uniffiHandle`: Long,`uniffiOutReturn`: ByteByReference,uniffiCallStatus: UniffiRustCallStatus, ) {
            val kotlinCallbackInterface = FfiConverterTypeCustomWebSocketTransport.handleMap.get(`uniffiHandle`)

            val makeCall = { -> kotlinCallbackInterface.supportPing() }
            val writeReturn = { value: Boolean -> uniffiOutReturn.setValue(FfiConverterBoolean.lower(value)) }

            try {
                // On success the Boolean is lowered and stored in the out-parameter and the call
                // status is not touched; a thrown Exception instead fills the status with code 2
                // and the exception text.
                writeReturn(makeCall())
            } catch (e: Exception) {
                // 2 marks an unexpected error on the Rust side
                uniffiCallStatus.code = 2.toByte()
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }
    internal object connect: UniffiCallbackInterfaceCustomWebSocketTransportMethod1 {
        override fun callback(`uniffiHandle`: Long,`url`: RustBuffer.ByValue,`mode`: RustBuffer.ByValue,`timeout`: RustBuffer.ByValue,`uniffiFutureCallback`: UniffiForeignFutureCompleteRustBuffer,`uniffiCallbackData`: Long,`uniffiOutReturn`: UniffiForeignFuture, ) {
            val kotlinCallbackInterface = FfiConverterTypeCustomWebSocketTransport.handleMap.get(`uniffiHandle`)

            // url, mode and timeout are lifted from their native buffers only when this suspend
            // block runs.
            val makeCall = suspend {
                kotlinCallbackInterface.`connect`(
                    FfiConverterString.lift(`url`),
                    FfiConverterTypeConnectionMode.lift(`mode`),
                    FfiConverterDuration.lift(`timeout`),
                )
            }

            val writeReturn = { value: WebSocketAdapterWrapper? ->
                val result = UniffiForeignFutureStructRustBuffer.UniffiByValue(
                    FfiConverterOptionalTypeWebSocketAdapterWrapper.lower(value),
                    UniffiRustCallStatus.ByValue()
                )
                result.write()
                uniffiFutureCallback.callback(uniffiCallbackData, result)
            }

            // On failure native code gets an empty buffer paired with the given error status.
            val writeError = { status: UniffiRustCallStatus.ByValue ->
                uniffiFutureCallback.callback(
                    uniffiCallbackData,
                    UniffiForeignFutureStructRustBuffer.UniffiByValue(
                        RustBuffer.ByValue(),
                        status,
                    )
                )
            }

            uniffiOutReturn.uniffiSetValue(
                uniffiTraitInterfaceCallAsyncWithError(
                    makeCall,
                    writeReturn,
                    writeError,
                    { e: NostrSdkException -> FfiConverterTypeNostrSdkError.lower(e) }
                )
            )
        }
    }
    internal object uniffiFree: UniffiCallbackInterfaceFree {
        @Throws(InternalException::class)
        override fun callback(handle: Long) {
            // Native code calls this to release its handle, which removes the Kotlin object from
            // the map.
            FfiConverterTypeCustomWebSocketTransport.handleMap.remove(handle)
        }
    }

    internal var vtable = UniffiVTableCallbackInterfaceCustomWebSocketTransport.UniffiByValue(
            supportPing, 
            connect, 
            uniffiFree, 
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_nostr_sdk_ffi_fn_init_callback_vtable_customwebsockettransport(vtable)
    }
}
