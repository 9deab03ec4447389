/*
 * Checks a method name, and for sign_event an event kind, against the stored permissions.
 */
package dev.dorvevel.cambium.pairing

import kotlinx.serialization.Serializable

@Serializable
data class PermissionScope(
    val methods: Set<String>,
    val signEventKinds: Set<Int>? = null,
) {
    fun allows(method: String, eventKind: Int? = null): Boolean {
        if (method !in methods) return false
        if (method != "sign_event") return true
        // A null kind set allows every kind, while an empty set allows none.
        val allowedKinds = signEventKinds ?: return true
        return eventKind != null && eventKind in allowedKinds
    }
}
