/*
 * Holds one signer result as either a Fresh or a Cached variant, both exposing the same result.
 */
package dev.dorvevel.cambium.signer

sealed interface HeartwoodOutcome<out T> {
    data class Fresh<out T>(override val result: HeartwoodResult<T>) : HeartwoodOutcome<T>
    data class Cached<out T>(override val result: HeartwoodResult<T>) : HeartwoodOutcome<T>
    val result: HeartwoodResult<T>
}
