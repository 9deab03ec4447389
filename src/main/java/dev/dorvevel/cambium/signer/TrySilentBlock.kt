/*
 * Attempts a silent operation while holding the session lock chosen by cacheableSign, so calls
 * sharing that lock run one at a time. Under the lock, it returns a cached result first. It gives
 * up with null when the auth circuit is open for the priority, and otherwise runs
 * trySilentUncoalesced.
 */
package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.signer.SessionRegistry.Session

import kotlinx.coroutines.CoroutineScope

internal class TrySilentBlock(
    private val session: Session,
    private val cacheableSign: CacheableSign,
    private val cacheable: CacheableDecrypt?,
    private val priority: HeartwoodRequestPriority,
    private val pairing: Pairing,
    private val operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
) {
    suspend operator fun invoke(scope: CoroutineScope): HeartwoodOutcome<String>? {
        val lock = session.signLockFor(cacheableSign)
        // The lock is taken before try, so the finally only ever unlocks a lock this call holds.
        lock.lock()
        try {
            // The cache is checked inside the lock, so a result cached by an earlier holder is
            // reused instead of repeating the operation.
            session.cachedResult(cacheable, cacheableSign)?.let { return HeartwoodOutcome.Cached(it) }
            if (session.isAuthCircuitOpen(priority)) return null
            return session.trySilentUncoalesced(
                pairing = pairing,
                cacheable = cacheable,
                priority = priority,
                cacheableSign = cacheableSign,
                operation = operation,
            )
        } finally {
            lock.unlock()
        }
    }
}
