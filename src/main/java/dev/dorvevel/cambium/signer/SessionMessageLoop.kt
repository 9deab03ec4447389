/*
 * Runs a session's single consumer loop, taking inbox messages one at a time and completing each
 * caller's deferred with the outcome. A call is answered from the session cache when possible and
 * otherwise delivered to the client. Every delivered outcome is offered to the cache, and failures
 * are recorded on the session before the caller is woken. A shutdown message discards the client,
 * acknowledges, and ends the loop.
 */
package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.signer.SessionRegistry.CompletedCall
import dev.dorvevel.cambium.signer.SessionRegistry.Message
import dev.dorvevel.cambium.signer.SessionRegistry.Session

import kotlinx.coroutines.CoroutineScope

internal class SessionMessageLoop(private val session: Session) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (true) {
            when (val message = session.inbox.take()) {
                is Message.Call -> {
                    val completed = when {
                        // A call whose tryStart fails gets a Timeout failure without consulting
                        // the cache or the client.
                        !message.tryStart() -> CompletedCall(
                            HeartwoodResult.Failure(HeartwoodError.Timeout),
                            leaderCompletedWaiter = false,
                        )
                        else -> session.cachedResult(
                            cacheable = message.cacheable,
                            cacheableSign = message.cacheableSign,
                        )?.let { cached ->
                            CompletedCall(cached, leaderCompletedWaiter = true)
                        } ?: CompletedCall(
                            result = deliverAndRecord(message),
                            leaderCompletedWaiter = false,
                        )
                    }
                    // The depth is decremented before completion, so a caller woken by its
                    // deferred never still sees its own message counted.
                    session.queueDepth.decrementAndGet()
                    message.deferred.complete(completed)
                }
                is Message.Shutdown -> {
                    // The client is discarded before the acknowledgement, so a ShutdownBlock
                    // awaiting it cancels the worker only after the client is gone.
                    session.discardClient()
                    message.deferred.complete(Unit)
                    return
                }
            }
        }
    }

    private suspend fun deliverAndRecord(message: Message.Call): HeartwoodResult<String> {
        // runCatching also catches cancellation, so any throwable from deliver becomes a Protocol
        // failure carrying its message, or "worker error" when it has none.
        val delivered = runCatching {
            session.deliver(
                pairing = message.pairing,
                priority = message.priority,
                operation = message.operation,
                requestedStatus = message.requestedStatus,
                isStillWanted = { message.waiterActive.get() },
            )
        }.getOrElse { throwable ->
            HeartwoodResult.Failure(
                HeartwoodError.Protocol(throwable.message ?: "worker error"),
            )
        }
        if (delivered is HeartwoodResult.Failure) session.recordFailure(delivered.error)
        session.recordCacheOutcome(
            cacheable = message.cacheable,
            cacheableSign = message.cacheableSign,
            outcome = delivered,
        )
        return delivered
    }
}
