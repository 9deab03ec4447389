/*
 * Turns a chosen approval duration into a reusable approved AppPermission bound to an identity, or
 * into nothing for a one-off approval.
 */
package dev.dorvevel.cambium.pairing

enum class ApprovalLifetime(private val durationMillis: Long?) {
    /** A one-off approval has no reusable [AppPermission]. */
    ONCE(0L),

    HOUR(60L * 60L * 1000L),

    DAY(24L * 60L * 60L * 1000L),

    ALWAYS(null),
    ;

    fun permission(
        identityPubkeyHex: String,
        scope: PermissionScope? = null,
        nowMillis: Long = System.currentTimeMillis(),
    ): AppPermission? {
        // ONCE stores no grant, so its zero duration is never used.
        if (this == ONCE) return null

        // Timed grants record their start so isActive rejects earlier clock readings; ALWAYS
        // leaves both times null.
        val grantedAtMillis = if (durationMillis != null) nowMillis else null
        // Saturates instead of overflowing: a nowMillis within an hour of Long.MAX_VALUE gives
        // Long.MAX_VALUE for HOUR.
        val expiresAt = durationMillis?.let { duration ->
            if (nowMillis <= Long.MAX_VALUE - duration) nowMillis + duration else Long.MAX_VALUE
        }

        return AppPermission(
            state = AppPermissionState.APPROVED,
            boundIdentityPubkeyHex = identityPubkeyHex,
            expiresAtMillis = expiresAt,
            scope = scope,
            grantedAtMillis = grantedAtMillis,
        )
    }
}
