/*
 * Holds a permission type string and an optional, nullable event kind.
 */
package dev.dorvevel.cambium.nip55

data class RequestedPermission(
    val type: String,
    val kind: Int?,
)
