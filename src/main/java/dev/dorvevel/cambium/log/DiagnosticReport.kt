/*
 * Builds a plain-text, pipe-separated report from at most ActivityLog.MAX_ENTRIES activity
 * entries, replacing calling packages and identity keys with numbered aliases. Both alias maps are
 * built from the same trimmed list before any row is written, so each row can look up its aliases.
 * Values outside the expected ranges or sets are written as "unknown" or "none".
 */
package dev.dorvevel.cambium.log

/** Bounded sanitizer for deliberately shared local diagnostic entries. */
object DiagnosticReport {
    fun format(entries: List<ActivityLogEntry>, appVersion: String, androidApi: Int): String {
        // take keeps the first MAX_ENTRIES entries in list order and drops the rest.
        val shared = entries.take(ActivityLog.MAX_ENTRIES)
        // Aliases are numbered by first appearance, so packages a, b, a become app-1, app-2,
        // app-1.
        val apps = shared
            .map { it.callingPackage }
            .distinct()
            .withIndex()
            .associate { it.value to "app-${it.index + 1}" }
        // Entries whose keyFor result is null get no alias here and show "none" in their row.
        val identities = shared
            .mapNotNull(ActivityLogIdentity::keyFor)
            .distinct()
            .withIndex()
            .associate { it.value to "identity-${it.index + 1}" }
        return buildString {
            appendLine("Cambium diagnostic report v1")
            // The version must have two to four dotted numbers and may end in a suffix, so
            // "1.2.3-beta" passes but "1" is written as unknown.
            appendLine("Cambium version: ${appVersion.takeIf(VERSION::matches) ?: "unknown"}")
            appendLine("Android API: ${androidApi.takeIf { it in 1..100 } ?: "unknown"}")
            appendLine("Entries: ${shared.size}")
            appendLine("App and identity names are replaced with report-local aliases.")
            appendLine("Older entries without a private identity reference are grouped by their recorded label.")
            appendLine("Times are UTC epoch milliseconds; duration is measured on the phone.")
            appendLine("time_ms | app | identity | method | kind | outcome | failure | duration_ms")
            shared.forEach { entry ->
                append(entry.timestampMillis.coerceAtLeast(0L))
                append(" | ")
                // getValue finds every package because apps was built from these same entries.
                append(apps.getValue(entry.callingPackage))
                append(" | ")
                append(ActivityLogIdentity.keyFor(entry)?.let(identities::getValue) ?: "none")
                append(" | ")
                append(entry.method.takeIf { it in METHODS } ?: "unknown")
                append(" | ")
                // A null or negative kind is written as "none".
                append(entry.eventKind?.takeIf { it >= 0 } ?: "none")
                append(" | ")
                append(entry.outcome.name)
                append(" | ")
                append(entry.failureCategory?.name ?: "none")
                append(" | ")
                append(entry.durationMillis?.coerceAtLeast(0L) ?: "unknown")
                appendLine()
            }
        }
    }

    /**
     * Any method name not in this set is written as "unknown".
     */
    private val METHODS = setOf(
        "get_public_key",
        "sign_event",
        "nip04_encrypt",
        "nip04_decrypt",
        "nip44_encrypt",
        "nip44_decrypt",
        "decrypt_zap_event",
        "ping",
        "get_relays",
    )
    private val VERSION = Regex("""[0-9]+(?:\.[0-9]+){1,3}(?:-[A-Za-z0-9.]+)?""")
}
