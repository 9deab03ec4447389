/*
 * Outcomes of parse; only Updated carries data, the checked and de-duplicated relays.
 */
package dev.dorvevel.cambium.signer

sealed interface RelaySwitchResult {
    data class Updated(val relays: List<String>) : RelaySwitchResult
    data object Unchanged : RelaySwitchResult
    data object Unsupported : RelaySwitchResult
    data object Unavailable : RelaySwitchResult
    data object Invalid : RelaySwitchResult
}
