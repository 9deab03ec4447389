/*
 * Packages a pairing, optional cacheable decrypt and sign values, a priority and one operation
 * with its two string arguments, so the operation runs only when the object is invoked. invoke
 * hands the first four to HeartwoodSession.trySilent and, once the session supplies a client, runs
 * the operation with it.
 */
package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.signer.CacheableDecrypt
import dev.dorvevel.cambium.signer.CacheableSign
import dev.dorvevel.cambium.signer.HeartwoodClient
import dev.dorvevel.cambium.signer.HeartwoodOutcome
import dev.dorvevel.cambium.signer.HeartwoodRequestPriority
import dev.dorvevel.cambium.signer.HeartwoodResult
import dev.dorvevel.cambium.signer.HeartwoodSession

/**
 * Runs a forwardable NIP-55 operation through [HeartwoodSession.trySilent].
 *
 * The [payload]/[otherPubkey] strings are forwarded verbatim to [call] together
 * with the [HeartwoodClient] the session supplies.
 */
public class ForwardOutcome(
        private val pairing: Pairing,
        private val decrypt: CacheableDecrypt?,
        private val priority: HeartwoodRequestPriority,
        private val sign: CacheableSign?,
        private val call: suspend (HeartwoodClient, payload: String, otherPubkey: String) -> HeartwoodResult<String>,
        private val payload: String,
        private val otherPubkey: String,
) {

    /**
     * Each call runs trySilent again, and the session turns the operation's HeartwoodResult into a
     * HeartwoodOutcome.
     */
    public suspend operator fun invoke(): HeartwoodOutcome<String> =
            HeartwoodSession.trySilent(
                    pairing,
                    decrypt,
                    priority,
                    sign,
            ) { client -> call(client, payload, otherPubkey) }
}
