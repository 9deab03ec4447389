package dev.dorvevel.cambium.nip57

// Outcome of decoding a zap event, as a sealed interface so `when`
// callers are exhaustiveness-checked by the compiler.
sealed interface ZapDecodeResult {
    /**
     * Parsed zap-anon request: the counterparty's [counterpartyPubkeyHex],
     * the [nip04Payload] and the raw [anonTagValue].
     */
    data class Forward(
        val counterpartyPubkeyHex: String,
        val nip04Payload: String,
        val anonTagValue: String,
    ) : ZapDecodeResult

    /** Event isn't a zap request at all. */
    data object NotAZapRequest : ZapDecodeResult

    /** A zap request with no anon tag. */
    data object NoAnonTag : ZapDecodeResult

    /** A zap request with a malformed anon tag. */
    data class MalformedAnon(val reason: String) : ZapDecodeResult

    /** A zap request missing required data. */
    data class Malformed(val reason: String) : ZapDecodeResult
}
