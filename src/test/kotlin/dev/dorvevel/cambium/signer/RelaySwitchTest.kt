/*
 * Tests RelaySwitch's three steps for a relay-list answer from the signer. correlatedResponse
 * accepts a decrypted reply only from the expected signer, addressed to this client and carrying
 * the request id. parse turns its error and result fields into a RelaySwitchResult. validated
 * checks the relay URLs inside and removes duplicates.
 */
package dev.dorvevel.cambium.signer

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class RelaySwitchTest {
    private fun obj(json: String): JsonObject = Json.parseToJsonElement(json).jsonObject

    @Test
    fun `validated dedupes a good list and rejects the whole list for one bad entry`() {
        // First-appearance order is kept and the repeated entry is dropped. The explicit :443 port
        // stays as written.
        assertEquals(
            listOf("wss://b.example", "wss://a.example:443"),
            RelaySwitch.validated(listOf("wss://b.example", "wss://a.example:443", "wss://b.example")),
        )
        // An empty list, any non-wss scheme, a space, user info or a fragment makes the whole list
        // null; the bad entry is not simply removed.
        assertNull(RelaySwitch.validated(emptyList()))
        assertNull(RelaySwitch.validated(listOf("wss://a.example", "ws://b.example")))
        assertNull(RelaySwitch.validated(listOf("https://a.example")))
        assertNull(RelaySwitch.validated(listOf("wss://a.example/ path")))
        assertNull(RelaySwitch.validated(listOf("wss://user@a.example")))
        assertNull(RelaySwitch.validated(listOf("wss://a.example#frag")))
        // Nine entries fail even though they dedupe to one.
        assertNull(RelaySwitch.validated(List(9) { "wss://a.example" }))
        // Eight distinct entries pass and nine entries fail even when they dedupe to one, so the
        // limit of 8 is counted before duplicates are removed.
        assertEquals(8, RelaySwitch.validated(List(8) { "wss://r$it.example" })?.size)
    }

    @Test
    fun `parse reads errors, embedded lists, null and junk`() {
        // An error reading Method Not Found gives Unsupported even when a result is also present.
        assertEquals(
            RelaySwitchResult.Unsupported,
            RelaySwitch.parse(obj("""{"error":"Method Not Found","result":["wss://a.example"]}""")),
        )
        // Any other error, whether text or an object, gives Unavailable.
        assertEquals(RelaySwitchResult.Unavailable, RelaySwitch.parse(obj("""{"error":"rate limited"}""")))
        assertEquals(RelaySwitchResult.Unavailable, RelaySwitch.parse(obj("""{"error":{"code":1}}""")))
        // A null error counts as no error. The result may be a JSON array encoded inside a string,
        // which is decoded and then deduped.
        assertEquals(
            RelaySwitchResult.Updated(listOf("wss://a.example")),
            RelaySwitch.parse(obj("""{"error":null,"result":"[\"wss://a.example\",\"wss://a.example\"]"}""")),
        )
        // Both JSON null and the string null mean no change.
        assertEquals(RelaySwitchResult.Unchanged, RelaySwitch.parse(obj("""{"result":null}""")))
        assertEquals(RelaySwitchResult.Unchanged, RelaySwitch.parse(obj("""{"result":"null"}""")))
        // A missing result, unparsable text, non-string entries or a non-wss URL give Invalid.
        assertEquals(RelaySwitchResult.Invalid, RelaySwitch.parse(obj("""{"id":"1"}""")))
        assertEquals(RelaySwitchResult.Invalid, RelaySwitch.parse(obj("""{"result":"not json"}""")))
        assertEquals(RelaySwitchResult.Invalid, RelaySwitch.parse(obj("""{"result":[1]}""")))
        assertEquals(RelaySwitchResult.Invalid, RelaySwitch.parse(obj("""{"result":["ws://a.example"]}""")))
    }

    @Test
    fun `correlatedResponse needs the signer, this client and the request id`() {
        // The id inside the decrypted body must equal the requested id, req-1.
        val body = """{"id":"req-1","result":"null"}"""
        fun check(
            plaintext: String = body,
            author: String = "signer",
            recipients: List<String> = listOf("other", "client"),
        ) = RelaySwitch.correlatedResponse(plaintext, "req-1", author, "signer", recipients, "client")

        // check defaults to a reply that matches on every point. Each call below spoils one of the
        // author, the recipient list or the id.
        assertNotNull(check())
        assertNull(check(author = "someone"))
        assertNull(check(recipients = listOf("other")))
        assertNull(check(plaintext = """{"id":"req-2","result":"null"}"""))
        // A numeric id never matches its string form.
        assertNull(RelaySwitch.correlatedResponse("""{"id":5}""", "5", "signer", "signer", listOf("client"), "client"))
        assertNull(check(plaintext = "not json"))
        // Text longer than MAX_RESPONSE_CHARS is refused, even though it is valid JSON padded only
        // with trailing spaces.
        assertNull(check(plaintext = body + " ".repeat(RelaySwitch.MAX_RESPONSE_CHARS)))
    }
}
