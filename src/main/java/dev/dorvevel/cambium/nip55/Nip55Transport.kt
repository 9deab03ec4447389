/*
 * Picks how a request travels: a native app object that carries no data, or a web variant that
 * holds callback, display and encoding settings.
 */
package dev.dorvevel.cambium.nip55

sealed interface Nip55Transport {
    data object NativeApp : Nip55Transport

    data class Web(
        val callbackUrl: String?,
        val callbackOrigin: String?,
        val displayHost: String?,
        val appName: String?,
        val returnType: ReturnType,
        val compressionType: CompressionType,
    ) : Nip55Transport
}
