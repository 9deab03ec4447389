/*
 * Checks IdentityReferences.create: it returns 64 lowercase hex characters that ignore key case,
 * change with the salt and differ from the key, and it returns null for a 31-byte salt, a
 * 63-character key or a non-hex character.
 */
package dev.dorvevel.cambium.log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class IdentityReferencesTest {
    private val key = "ab".repeat(32)
    private val salt = ByteArray(IdentityReferences.SALT_BYTES) { it.toByte() }

    @Test
    fun `references are keyed by salt and ignore key case`() {
        val reference = IdentityReferences.create(salt, key)!!
        assertTrue(Regex("[0-9a-f]{64}").matches(reference))
        assertEquals(reference, IdentityReferences.create(salt, key.uppercase()))
        assertNotEquals(reference, IdentityReferences.create(ByteArray(IdentityReferences.SALT_BYTES), key))
        assertNotEquals(reference, key)

        assertNull(IdentityReferences.create(ByteArray(31), key))
        assertNull(IdentityReferences.create(salt, key.drop(1)))
        assertNull(IdentityReferences.create(salt, key.dropLast(1) + "g"))
    }
}
