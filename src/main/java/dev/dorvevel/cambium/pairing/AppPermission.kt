package dev.dorvevel.cambium.pairing

import kotlinx.serialization.Serializable

@Serializable
data class AppPermission(
    val state: AppPermissionState,
    /**
     * The identity pubkey that was selected when approval was granted.
     */
    val boundIdentityPubkeyHex: String?,
    /** Null means no automatic expiry. */
    val expiresAtMillis: Long? = null,
    /** Null means the grant places no restriction on methods or event kinds. */
    val scope: PermissionScope? = null,
    val grantedAtMillis: Long? = null,
) {
    fun isActive(nowMillis: Long = System.currentTimeMillis()): Boolean {
        // A grant dated after nowMillis counts as inactive, and expiry is exclusive, so at exactly
        // expiresAtMillis the grant has lapsed.
        if (grantedAtMillis != null && nowMillis < grantedAtMillis) return false
        return expiresAtMillis == null || nowMillis < expiresAtMillis
    }

    fun allows(
        method: String,
        eventKind: Int? = null,
        nowMillis: Long = System.currentTimeMillis(),
    ): Boolean {
        if (state != AppPermissionState.APPROVED || !isActive(nowMillis)) return false
        // get_public_key bypasses any scope but still needs an approved, active grant.
        if (method == "get_public_key") return true
        return scope?.allows(method, eventKind) ?: true
    }
}
