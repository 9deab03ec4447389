/*
 * Tests BatchCallerGate's decision and NativeBatchResults, which accepts results only while both
 * the request count and the byte budget allow, and serialises them as a JSON array.
 */
package dev.dorvevel.cambium.nip55

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NativeBatchResultsTest {
    @Test
    fun `gate serves remembered, one-shot or rejects`() {
        // No first package rejects; a missing second gives a one-shot answer; equal packages serve
        // the remembered permission; different ones reject.
        assertEquals(BatchCallerGate.Decision.REJECT, BatchCallerGate.decide(null, "com.a"))
        assertEquals(BatchCallerGate.Decision.ONE_SHOT, BatchCallerGate.decide("com.a", null))
        assertEquals(BatchCallerGate.Decision.REMEMBERED_PERMISSION, BatchCallerGate.decide("com.a", "com.a"))
        assertEquals(BatchCallerGate.Decision.REJECT, BatchCallerGate.decide("com.a", "com.b"))
    }

    @Test
    fun `append stops at the request cap`() {
        val results = NativeBatchResults()
        repeat(NativeBatchResults.MAX_REQUESTS) { assertTrue(results.append(NativeSignerResult("p", id = "$it"))) }
        // Once MAX_REQUESTS results are held, append returns false and the size stays at the cap.
        assertFalse(results.append(NativeSignerResult("p", rejected = true)))
        assertEquals(NativeBatchResults.MAX_REQUESTS, results.size)
    }

    @Test
    fun `append enforces the byte limit and the reserve for open slots`() {
        val small = NativeBatchResults(maxBytes = 60)
        assertTrue(small.append(NativeSignerResult("p", result = "x")))
        assertFalse(small.append(NativeSignerResult("p", result = "y".repeat(40))))
        assertEquals(1, small.size)

        // Fits the 384 KiB limit but not what is left after reserving 2 KiB for each of 31 open slots.
        val big = "z".repeat(340_000)
        val results = NativeBatchResults()
        // 384 KiB is 393,216 bytes; 31 × 2 KiB is 63,488, leaving 329,728, which is under 340,000.
        assertFalse(results.append(NativeSignerResult("p", result = big)))
        // The same payload marked rejected is still accepted.
        assertTrue(results.append(NativeSignerResult("p", result = big, rejected = true)))
    }

    @Test
    fun `toJson leaves out unset fields`() {
        val results = NativeBatchResults()
        results.append(NativeSignerResult("com.a", id = "1", result = "sig"))
        results.append(NativeSignerResult("com.b", rejected = true))
        // Keys appear as package, id, result, rejected, and unset fields are absent rather than
        // null.
        assertEquals(
            """[{"package":"com.a","id":"1","result":"sig"},{"package":"com.b","rejected":true}]""",
            results.toJson(),
        )
    }
}
