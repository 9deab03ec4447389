/*
 * One signer reply, serializable with kotlinx. Only package is required, and every other field
 * defaults to null.
 */
package dev.dorvevel.cambium.nip55

import kotlinx.serialization.Serializable

@Serializable
data class NativeSignerResult(
    val `package`: String,
    val id: String? = null,
    val result: String? = null,
    val signature: String? = null,
    val rejected: Boolean? = null,
    val unavailable: Boolean? = null,
)
