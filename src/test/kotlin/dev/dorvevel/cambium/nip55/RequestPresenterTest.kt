/*
 * Checks the summary and details RequestPresenter.describe builds for the approval screen,
 * including that malformed events collapse to one summary and that private text never appears.
 */
package dev.dorvevel.cambium.nip55

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestPresenterTest {
    private val key = "AB".repeat(32)

    private fun sign(json: String) = RequestPresenter.describe(Nip55Request.SignEvent(json))

    @Test
    fun `sign_event summary and details follow the kind`() {
        val note = sign("""{"kind":1,"content":"hello","pubkey":"$key","created_at":5,"tags":[["p","x"]]}""")
        assertEquals("Publish a text note", note.summary)
        val details = note.details!!
        // The author is shown lowercased, created_at as Unix seconds, and each tag on its own line
        // after the count, its values joined by " | ".
        assertTrue(details.contains("Author: ${key.lowercase()}\n"))
        assertTrue(details.contains("Created at (Unix seconds): 5\n"))
        assertTrue(details.contains("Content:\nhello\n"))
        assertTrue(details.contains("Tags: 1\np | x\n"))
        // A kind without its own wording falls back to a generic summary naming the number.
        assertEquals("Sign a Nostr event (kind 42)", sign("""{"kind":42,"content":""}""").summary)
    }

    @Test
    fun `malformed events are invalid`() {
        // Each fails one check: not an object, truncated, quoted kind, kind 70000, missing or null
        // content, short pubkey, negative created_at, non-string tag value.
        listOf(
            "[]",
            "{",
            """{"kind":"1","content":""}""",
            """{"kind":70000,"content":""}""",
            """{"kind":1}""",
            """{"kind":1,"content":null}""",
            """{"kind":1,"content":"","pubkey":"abc"}""",
            """{"kind":1,"content":"","created_at":-1}""",
            """{"kind":1,"content":"","tags":[["p",1]]}""",
        ).forEach { assertEquals(it, "Invalid Nostr event", sign(it).summary) }
    }

    @Test
    fun `private content and anon tag values are hidden`() {
        val dm = sign("""{"kind":4,"content":"secret text"}""")
        assertEquals("Sign an encrypted direct message", dm.summary)
        // Kind 4 details leave out the content.
        assertFalse(dm.details!!.contains("secret text"))

        // An encrypted tag hides the content even on a kind-1 note.
        val tagged = sign("""{"kind":1,"content":"secret text","tags":[["encrypted"]]}""").details!!
        assertFalse(tagged.contains("secret text"))

        val anon = sign("""{"kind":9734,"content":"hi","tags":[["anon","who-i-am"]]}""").details!!
        assertTrue(anon.contains("anon: (private data hidden)"))
        assertFalse(anon.contains("who-i-am"))
    }

    @Test
    fun `crypto requests show only a valid counterparty`() {
        val good = RequestPresenter.describe(Nip55Request.Nip44Encrypt(key, "plain secret"))
        assertEquals("Encrypt a message using NIP-44", good.summary)
        assertTrue(good.details!!.startsWith("Counterparty public key: ${key.lowercase()}\n"))
        // The plaintext never appears in the details.
        assertFalse(good.details!!.contains("plain secret"))

        // A key two characters too long is reported as invalid instead of being shown.
        val bad = RequestPresenter.describe(Nip55Request.Nip04Decrypt(key + "00", "cipher"))
        assertTrue(bad.details!!.startsWith("The counterparty public key is invalid."))
    }
}
