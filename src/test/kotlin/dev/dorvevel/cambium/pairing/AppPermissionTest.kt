/*
 * Pins down the permission rules in three layers. PermissionScope.allows checks the method first
 * and then, for sign_event only, the set of kinds. AppPermission.allows adds the APPROVED state
 * and a time window that includes its start and excludes its end. ApprovalLifetime turns the
 * user's choice into a grant, or into none for ONCE.
 */
package dev.dorvevel.cambium.pairing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppPermissionTest {
    @Test
    fun `scope checks the method, then sign_event kinds`() {
        val anyKind = PermissionScope(setOf("sign_event", "nip44_encrypt"))
        // A null kind set allows any kind, even an unknown (null) kind.
        assertTrue(anyKind.allows("sign_event", null))
        assertTrue(anyKind.allows("sign_event", 30023))
        assertFalse(anyKind.allows("nip04_encrypt"))

        val someKinds = PermissionScope(setOf("sign_event", "nip44_encrypt"), setOf(1, 7))
        assertTrue(someKinds.allows("sign_event", 7))
        assertFalse(someKinds.allows("sign_event", 4))
        // Once kinds are listed, a sign_event whose kind is unknown is refused.
        assertFalse(someKinds.allows("sign_event", null))
        // Kinds restrict sign_event only.
        assertTrue(someKinds.allows("nip44_encrypt", 4))

        // An empty kind set differs from null: it allows no kind at all.
        assertFalse(PermissionScope(setOf("sign_event"), emptySet()).allows("sign_event", 1))
    }

    @Test
    fun `grant allows only while approved and active`() {
        val scope = PermissionScope(setOf("nip44_decrypt"))
        val grant = AppPermission(
            AppPermissionState.APPROVED,
            "ab",
            expiresAtMillis = 2_000,
            scope = scope,
            grantedAtMillis = 1_000,
        )

        // The window runs from 1_000 inclusive to 2_000 exclusive, so 1_999 passes while 2_000 and
        // 999 fail.
        assertTrue(grant.allows("nip44_decrypt", nowMillis = 1_999))
        assertFalse(grant.allows("sign_event", 1, nowMillis = 1_500))
        // get_public_key skips the scope, not the activity check.
        assertTrue(grant.allows("get_public_key", nowMillis = 1_500))
        assertFalse(grant.allows("get_public_key", nowMillis = 2_000))
        assertFalse(grant.allows("nip44_decrypt", nowMillis = 999))

        val denied = grant.copy(state = AppPermissionState.DENIED, expiresAtMillis = null, scope = null)
        // DENIED refuses everything, even get_public_key, with no window or scope.
        assertFalse(denied.allows("get_public_key", nowMillis = 1_500))

        val unscoped = AppPermission(AppPermissionState.APPROVED, "ab")
        // With no scope and no window, any method and kind passes at any time, here at time 0.
        assertTrue(unscoped.allows("sign_event", 4, nowMillis = 0))
    }

    @Test
    fun `lifetimes build grants with the right window`() {
        // ONCE builds no stored grant, so the result is null whatever the time.
        assertNull(ApprovalLifetime.ONCE.permission("ab", nowMillis = 1_000))

        val hour = ApprovalLifetime.HOUR.permission("ab", PermissionScope(setOf("ping")), nowMillis = 1_000)!!
        assertEquals(AppPermissionState.APPROVED, hour.state)
        assertEquals(1_000L, hour.grantedAtMillis)
        // HOUR adds 3_600_000 ms to now, and 1_000 + 3_600_000 = 3_601_000.
        assertEquals(3_601_000L, hour.expiresAtMillis)
        assertEquals(PermissionScope(setOf("ping")), hour.scope)

        val always = ApprovalLifetime.ALWAYS.permission("ab", nowMillis = 1_000)!!
        assertNull(always.expiresAtMillis)
        // ALWAYS sets neither bound, so isActive holds even before the moment the grant was made.
        assertNull(always.grantedAtMillis)
        assertTrue(always.isActive(nowMillis = 0))

        val late = ApprovalLifetime.DAY.permission("ab", nowMillis = Long.MAX_VALUE - 5)!!
        // Adding a day to Long.MAX_VALUE - 5 would overflow, so the expiry saturates at
        // Long.MAX_VALUE rather than wrapping to a negative number.
        assertEquals(Long.MAX_VALUE, late.expiresAtMillis)
    }
}
