/*
 * Groups log entries by a key that prefers identityReference over identityLabel; each group takes
 * its label and legacy flag from its newest entry, and groups are sorted by label then key.
 */
package dev.dorvevel.cambium.log

object ActivityLogIdentity {
    data class Group(
        val key: String,
        val label: String?,
        val isLegacy: Boolean,
    )

    /**
     * The prefixes keep equal reference and label text apart: reference:7 versus legacy:7.
     */
    fun keyFor(entry: ActivityLogEntry): String? = entry.identityReference?.let { "reference:$it" }
        ?: entry.identityLabel?.let { "legacy:$it" }

    fun groupsFor(entries: List<ActivityLogEntry>): List<Group> = entries
        .filter { keyFor(it) != null }
        .groupBy { keyFor(it)!! }
        .map { (key, group) ->
            val latest = group.maxBy { it.timestampMillis }
            Group(key = key, label = latest.identityLabel, isLegacy = latest.identityReference == null)
        }
        .sortedWith(compareBy<Group> { it.label.orEmpty() }.thenBy { it.key })
}
