/*
 * Round-trips BunkerUri through toUriString and BunkerUriParser.parse, and lists links the parser
 * must reject as Invalid.
 */
package dev.dorvevel.cambium.pairing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BunkerUriParserTest {
    private val key = "ab".repeat(32)

    @Test
    fun `toUriString parses back to the same uri`() {
        // The secret holds a space, &, = and +, so toUriString must percent-encode them for parse
        // to return them unchanged. parse also trims the surrounding spaces and newline.
        val uri = BunkerUri(key, listOf("ws://localhost:7777", "wss://relay.example/path"), "s3cret &=+ x")
        assertEquals(BunkerUriResult.Valid(uri), BunkerUriParser.parse("  ${uri.toUriString()}\n"))

        // A null secret also round-trips as null.
        val noSecret = BunkerUri(key, listOf("wss://relay.example"), null)
        assertEquals(BunkerUriResult.Valid(noSecret), BunkerUriParser.parse(noSecret.toUriString()))
        // Upper-case keys are accepted and stored lower-case; an empty secret reads as none.
        assertEquals(
            BunkerUriResult.Valid(noSecret),
            BunkerUriParser.parse("bunker://${key.uppercase()}?relay=wss%3A%2F%2Frelay.example&secret="),
        )
    }

    @Test
    fun `malformed links are invalid`() {
        // Rejected, in order: the wrong scheme, a non-hex key character, no relay at all, an https
        // relay beside a valid one, and a plain ws relay. Plain ws is refused here, though ws to
        // localhost passed above.
        listOf(
            "nostrconnect://$key?relay=wss://relay.example",
            "bunker://${key.dropLast(1)}g?relay=wss://relay.example",
            "bunker://$key?secret=abc",
            "bunker://$key",
            "bunker://$key?relay=wss://relay.example&relay=https://relay.example",
            "bunker://$key?relay=ws://relay.example",
        ).forEach { assertTrue(it, BunkerUriParser.parse(it) is BunkerUriResult.Invalid) }
    }
}
