/*
 * Orders pairs by their first element alone, ignoring the attached list.
 */
package dev.dorvevel.cambium

class RenderConnectedAppsComparator : Comparator<Pair<String, List<String>>> {
    override fun compare(a: Pair<String, List<String>>, b: Pair<String, List<String>>) =
        compareValues(a.first, b.first)
}
