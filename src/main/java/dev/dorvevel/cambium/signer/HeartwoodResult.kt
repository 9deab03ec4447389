package dev.dorvevel.cambium.signer

// Result of one signer RPC: a value or a typed error.
sealed interface HeartwoodResult<out T> {
    data class Success<T>(val value: T) : HeartwoodResult<T>
    /**
     * Typed as HeartwoodResult<Nothing> so, through `out T`, one Failure fits any
     * HeartwoodResult<T>.
     */
    data class Failure(val error: HeartwoodError) : HeartwoodResult<Nothing>
}
