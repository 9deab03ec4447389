/*
 * Checks how raw rust-nostr SDK error text becomes a HeartwoodError and how errors are sorted into
 * categories. Matching ignores case. Text that matches no known wording becomes Protocol and keeps
 * its message. The refusal and decrypt-failure checks look only inside Protocol errors.
 */
package dev.dorvevel.cambium.signer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HeartwoodErrorTest {
    @Test
    fun `sdk messages map by wording and keep unknown text`() {
        assertEquals(HeartwoodError.Timeout, heartwoodErrorForSdkMessage("Request Timed Out"))
        assertEquals(HeartwoodError.NotConnected, heartwoodErrorForSdkMessage("connection refused by host"))
        assertEquals(HeartwoodError.NotConnected, heartwoodErrorForSdkMessage("no relays"))
        // Known wording can still keep its original text, as InvalidInput does here.
        assertEquals(HeartwoodError.InvalidInput("Malformed event"), heartwoodErrorForSdkMessage("Malformed event"))
        assertEquals(HeartwoodError.Protocol("unauthorized"), heartwoodErrorForSdkMessage("unauthorized"))
    }

    @Test
    fun `refusal and decrypt heuristics read only protocol messages`() {
        // Protocol(null) has no message to read, so it is not a refusal. InvalidInput is never
        // read, even when it holds refusal words.
        assertTrue(isPolicyRefusal(HeartwoodError.Protocol("Not Allowed by rule")))
        assertFalse(isPolicyRefusal(HeartwoodError.Protocol(null)))
        assertFalse(isPolicyRefusal(HeartwoodError.InvalidInput("denied")))
        // Decrypt failures follow the same rule: only a Protocol message counts.
        assertTrue(isDeterministicDecryptFailure(HeartwoodError.Protocol("NIP44: Decryption Failed")))
        assertFalse(isDeterministicDecryptFailure(HeartwoodError.InvalidInput("decryption failed")))

        // The British spelling unauthorised still counts as REFUSED. A decrypt failure stays
        // PROTOCOL, and InvalidInput stays INVALID_INPUT whatever its words.
        assertEquals(ConnectionFailure.REFUSED, HeartwoodError.Protocol("request unauthorised").safeCategory())
        assertEquals(ConnectionFailure.PROTOCOL, HeartwoodError.Protocol("decryption failed").safeCategory())
        assertEquals(ConnectionFailure.INVALID_INPUT, HeartwoodError.InvalidInput("refused").safeCategory())
        assertEquals(ConnectionFailure.TIMEOUT, HeartwoodError.Timeout.safeCategory())
    }
}
