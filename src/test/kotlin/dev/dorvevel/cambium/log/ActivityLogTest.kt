/*
 * Tests the activity log's pure helpers: capping the stored list, mapping signer outcomes to log
 * outcomes and failure categories, filtering, grouping by identity, and a diagnostic report that
 * hides names. Entries come from entry(), whose defaults describe a 5 ms signed sign_event call
 * with no identity.
 */
package dev.dorvevel.cambium.log

import dev.dorvevel.cambium.log.ActivityLogEntry.FailureCategory
import dev.dorvevel.cambium.log.ActivityLogEntry.Outcome
import dev.dorvevel.cambium.signer.HeartwoodError
import dev.dorvevel.cambium.signer.HeartwoodOutcome
import dev.dorvevel.cambium.signer.HeartwoodResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ActivityLogTest {
    /**
     * A case names only the fields it varies; label and reference default to null, so an entry has
     * no identity unless one is given.
     */
    private fun entry(
        time: Long = 0,
        pkg: String = "com.example.app",
        method: String = "sign_event",
        outcome: Outcome = Outcome.SIGNED,
        label: String? = null,
        reference: String? = null,
        duration: Long? = 5,
    ) = ActivityLogEntry(
        timestampMillis = time,
        callingPackage = pkg,
        method = method,
        outcome = outcome,
        durationMillis = duration,
        identityLabel = label,
        identityReference = reference,
    )

    /**
     * Wraps an error as a fresh, uncached failure, the shape most classification cases below use.
     */
    private fun failure(error: HeartwoodError) = HeartwoodOutcome.Fresh(HeartwoodResult.Failure(error))

    @Test
    fun `append keeps the newest entries up to the cap`() {
        val existing = (1L..3L).map { entry(time = it) }
        // With a cap of 3, appending time 4 to times 1..3 drops the oldest and leaves 2, 3, 4,
        // while the input list keeps its three entries.
        val trimmed = ActivityLog.append(existing, entry(time = 4), maxEntries = 3)
        assertEquals(listOf(2L, 3L, 4L), trimmed.map { it.timestampMillis })
        assertEquals(3, existing.size)
        // Without maxEntries the default cap is above 4, so nothing is dropped.
        assertEquals(4, ActivityLog.append(existing, entry(time = 4)).size)
    }

    @Test
    fun `outcome and failure category classify results`() {
        val cachedOk = HeartwoodOutcome.Cached(HeartwoodResult.Success("sig"))
        // A success served from cache is ANSWERED_FROM_CACHE, a fresh one SIGNED, and neither has
        // a failure category.
        assertEquals(Outcome.ANSWERED_FROM_CACHE, ActivityLog.outcomeFor(cachedOk))
        assertEquals(Outcome.SIGNED, ActivityLog.outcomeFor(HeartwoodOutcome.Fresh(HeartwoodResult.Success("sig"))))
        assertNull(ActivityLog.failureCategoryFor(cachedOk))

        val refusal = HeartwoodOutcome.Cached(
            HeartwoodResult.Failure(HeartwoodError.Protocol("Request DENIED by policy")),
        )
        // A cached policy refusal is REJECTED_POLICY, not ANSWERED_FROM_CACHE: the failure
        // outweighs the cache flag.
        assertEquals(Outcome.REJECTED_POLICY, ActivityLog.outcomeFor(refusal))
        assertEquals(FailureCategory.POLICY_REFUSAL, ActivityLog.failureCategoryFor(refusal))

        val decrypt = failure(HeartwoodError.Protocol("Decryption failed: bad mac"))
        // Other Protocol failures are FAILED, with the category read from the message, here a
        // decryption failure.
        assertEquals(Outcome.FAILED, ActivityLog.outcomeFor(decrypt))
        assertEquals(FailureCategory.DECRYPTION_FAILED, ActivityLog.failureCategoryFor(decrypt))
        // Refusal is checked first.
        assertEquals(
            FailureCategory.POLICY_REFUSAL,
            ActivityLog.failureCategoryFor(failure(HeartwoodError.Protocol("not allowed: decryption failed"))),
        )
        assertEquals(FailureCategory.PROTOCOL, ActivityLog.failureCategoryFor(failure(HeartwoodError.Protocol(null))))
        assertEquals(FailureCategory.TIMEOUT, ActivityLog.failureCategoryFor(failure(HeartwoodError.Timeout)))
        val notConnected = failure(HeartwoodError.NotConnected)
        assertEquals(FailureCategory.NOT_CONNECTED, ActivityLog.failureCategoryFor(notConnected))
        assertEquals(FailureCategory.BUSY, ActivityLog.failureCategoryFor(failure(HeartwoodError.Busy)))
        // The word in an InvalidInput message does not make it a refusal; message text decides
        // only for Protocol errors in these cases.
        assertEquals(
            FailureCategory.INVALID_INPUT,
            ActivityLog.failureCategoryFor(failure(HeartwoodError.InvalidInput("denied"))),
        )
        // diagnosticsFor clamps a negative elapsed time, -3 here, to 0 ms.
        assertEquals(0L, ActivityLog.diagnosticsFor(decrypt, elapsedMillis = -3).durationMillis)
    }

    @Test
    fun `filter requires every set field to match`() {
        val a = entry(pkg = "a", label = "Alice", reference = "r1")
        val b = entry(pkg = "b", label = "Alice", outcome = Outcome.FAILED)
        val c = entry(pkg = "a", label = "Bob", outcome = Outcome.FAILED)
        val all = listOf(a, b, c)
        // An empty filter returns the list unchanged, and every filter keeps input order.
        assertEquals(all, ActivityLogFilter().apply(all))
        assertEquals(listOf(a, c), ActivityLogFilter(callingPackage = "a").apply(all))
        assertEquals(listOf(a, b), ActivityLogFilter(identityLabel = "Alice").apply(all))
        assertEquals(listOf(b, c), ActivityLogFilter(outcome = Outcome.FAILED).apply(all))
        // identityKey matches "reference:" plus an entry's reference, or "legacy:" plus the label
        // of an entry without a reference, so a is not a legacy Alice.
        assertEquals(listOf(a), ActivityLogFilter(identityKey = "reference:r1").apply(all))
        assertEquals(listOf(b), ActivityLogFilter(identityKey = "legacy:Alice").apply(all))
        assertEquals(listOf(c), ActivityLogFilter(callingPackage = "a", outcome = Outcome.FAILED).apply(all))
    }

    @Test
    fun `groups follow the newest label and sort by label then key`() {
        // Entries with a reference group as reference:<ref>, label-only ones as legacy:<label>,
        // and the entry with neither joins no group.
        val groups = ActivityLogIdentity.groupsFor(
            listOf(
                entry(time = 2, label = "Zed", reference = "r1"),
                entry(time = 1, label = "Old", reference = "r1"),
                entry(time = 3, label = "Amy"),
                entry(time = 4, label = "Amy", reference = "Amy"),
                entry(time = 5),
            ),
        )
        assertEquals(listOf("legacy:Amy", "reference:Amy", "reference:r1"), groups.map { it.key })
        // The r1 group takes Zed, the label of its newest entry at time 2, over Old; the two Amy
        // groups then sort by key, legacy: before reference:.
        assertEquals(listOf("Amy", "Amy", "Zed"), groups.map { it.label })
        assertTrue(groups[0].isLegacy)
        assertFalse(groups[1].isLegacy)
    }

    @Test
    fun `report replaces names with aliases and hides unknown values`() {
        val report = DiagnosticReport.format(
            listOf(
                entry(time = 1, pkg = "com.secret.one", label = "Alice", reference = "r1"),
                entry(time = 2, pkg = "com.secret.two", method = "steal_keys", label = "Bob", duration = -4),
                entry(time = 3, pkg = "com.secret.one", duration = null),
            ),
            appVersion = "1.4.2-beta1",
            androidApi = 35,
        )
        assertFalse(report.contains("com.secret"))
        assertFalse(report.contains("Alice"))
        assertFalse(report.contains("steal_keys"))
        assertTrue(report.contains("Cambium version: 1.4.2-beta1\nAndroid API: 35\nEntries: 3\n"))
        // Aliases are numbered by first appearance, so com.secret.one is app-1 in the entries at
        // times 1 and 3, and Bob becomes identity-2.
        assertTrue(report.contains("\n1 | app-1 | identity-1 | sign_event | none | SIGNED | none | 5\n"))
        // steal_keys prints as unknown and the -4 ms duration as 0.
        assertTrue(report.contains("\n2 | app-2 | identity-2 | unknown | none | SIGNED | none | 0\n"))
        // With no label or reference the identity is none, and a null duration prints as unknown.
        assertTrue(report.contains("\n3 | app-1 | none | sign_event | none | SIGNED | none | unknown\n"))

        val odd = DiagnosticReport.format(emptyList(), appVersion = "1.0\nfake line", androidApi = 0)
        // A version holding a newline and an API level of 0 both print as unknown, so the header
        // cannot gain an extra line.
        assertTrue(odd.contains("Cambium version: unknown\nAndroid API: unknown\n"))
    }
}
