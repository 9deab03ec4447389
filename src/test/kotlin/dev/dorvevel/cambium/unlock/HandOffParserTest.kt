/*
 * Checks HandOffParser's two stages. envelope validates the outer hand-off JSON, and plain
 * validates the decrypted payload against that envelope. Each stage returns null for anything it
 * refuses rather than throwing.
 */
package dev.dorvevel.cambium.unlock

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class HandOffParserTest {
    private val key = "0f".repeat(32)

    @Test
    fun `envelope needs a lowercase key, a sealed payload and a u32 id`() {
        // 4294967295 is the largest u32 value and passes, and unknown fields such as extra are
        // ignored.
        val env = HandOffParser.envelope("""{"id":4294967295,"ephemeral_pubkey":"$key","sealed":"x","extra":1}""")
        assertEquals(HandOffEnvelope(4294967295, key, "x"), env)
        // Null for an upper-case or missing key, an empty sealed value, an id one past the u32
        // maximum, a negative id, or text that is not JSON.
        assertNull(HandOffParser.envelope("""{"id":1,"ephemeral_pubkey":"${key.uppercase()}","sealed":"x"}"""))
        assertNull(HandOffParser.envelope("""{"id":1,"ephemeral_pubkey":"$key","sealed":""}"""))
        assertNull(HandOffParser.envelope("""{"id":4294967296,"ephemeral_pubkey":"$key","sealed":"x"}"""))
        assertNull(HandOffParser.envelope("""{"id":-1,"ephemeral_pubkey":"$key","sealed":"x"}"""))
        assertNull(HandOffParser.envelope("""{"id":1,"sealed":"x"}"""))
        assertNull(HandOffParser.envelope("not json"))
    }

    @Test
    fun `plain checks version, id, secret and relays`() {
        val env = HandOffEnvelope(7, key, "x")
        // The payload must be version 1 and carry the envelope's id and a 64-character lower-case
        // hex secret.
        fun plain(v: Int = 1, id: Long = 7, s: String = key, relays: String = "\"wss://r.example\"") =
            HandOffParser.plain("""{"v":$v,"id":$id,"s":"$s","relays":[$relays]}""", env)

        assertNull(plain(v = 2))
        assertNull(plain(id = 8))
        assertNull(plain(s = key.uppercase()))
        assertNull(plain(s = key.drop(2)))
        // Neither of these relays is usable, so the payload is null.
        assertNull(plain(relays = "\"https://r.example\",\"wss://bad relay\""))
        assertNull(HandOffParser.plain("{}", env))

        // The http entry is dropped rather than rejected, ws to localhost is kept, and the
        // remaining entries keep their order.
        val ok = plain(relays = "\"http://r.example\",\"wss://r.example\",\"ws://localhost:4869\"")
        assertNotNull(ok)
        assertEquals(7L, ok!!.id)
        assertEquals(listOf("wss://r.example", "ws://localhost:4869"), ok.relays)
        // The hex secret comes back as 32 raw bytes, each 0x0f from the repeated 0f text.
        assertArrayEquals(ByteArray(32) { 0x0f }, ok.slotSecret)
    }
}
