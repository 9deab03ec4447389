/*
 * Tears down a session's worker. When a shutdown message was queued, it first waits for the loop
 * to acknowledge it, then cancels the worker scope and closes its dispatcher.
 */
package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.signer.SessionRegistry.Session

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class ShutdownBlock(
    private val queued: Boolean,
    private val deferred: CompletableDeferred<Unit>,
    private val session: Session,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (queued) deferred.await()
        session.workerScope.cancel()
        session.workerDispatcher.close()
    }
}
