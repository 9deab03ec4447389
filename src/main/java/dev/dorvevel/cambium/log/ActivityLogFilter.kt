/*
 * Keeps only log entries that match every non-null criterion; identityKey is compared through
 * ActivityLogIdentity.keyFor, so it uses the same keys that groupsFor produces.
 */
package dev.dorvevel.cambium.log

data class ActivityLogFilter(
    val callingPackage: String? = null,
    val identityLabel: String? = null,
    val outcome: ActivityLogEntry.Outcome? = null,
    val identityKey: String? = null,
) {
    fun apply(entries: List<ActivityLogEntry>): List<ActivityLogEntry> = entries.filter { entry ->
        when {
            callingPackage != null && entry.callingPackage != callingPackage -> false
            identityLabel != null && entry.identityLabel != identityLabel -> false
            // An entry lacking both reference and label gets a null key, so it never matches a set
            // identityKey.
            identityKey != null && ActivityLogIdentity.keyFor(entry) != identityKey -> false
            outcome != null && entry.outcome != outcome -> false
            else -> true
        }
    }
}
