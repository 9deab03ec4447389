/*
 * Checks how a NIP-55 request maps to the method name and PermissionScope used for stored grants:
 * sign_event carries the event's kind, and other methods carry a null kind set.
 */
package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.pairing.PermissionScope
import org.junit.Assert.assertEquals
import org.junit.Test

class RequestPermissionScopeTest {
    @Test
    fun `sign_event scopes carry its kind, other requests no kinds`() {
        val note = Nip55Request.SignEvent("""{"kind":1,"content":""}""")
        assertEquals("sign_event", note.permissionMethod())
        assertEquals(PermissionScope(setOf("sign_event"), setOf(1)), note.permissionScope())

        // An unreadable kind needs an empty kind set, which no kind-restricted grant covers.
        val quoted = Nip55Request.SignEvent("""{"kind":"1","content":""}""")
        assertEquals(PermissionScope(setOf("sign_event"), emptySet()), quoted.permissionScope())

        val decrypt = Nip55Request.Nip44Decrypt("ab".repeat(32), "c")
        // The kind set is null here, not empty as for an unreadable sign_event kind.
        assertEquals(PermissionScope(setOf("nip44_decrypt"), null), decrypt.permissionScope())
        assertEquals("decrypt_zap_event", Nip55Request.DecryptZapEvent("{}").permissionMethod())
        assertEquals("get_public_key", Nip55Request.GetPublicKey.permissionMethod())
    }
}
