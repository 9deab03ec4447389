/*
 * Suspends until the message loop completes this call's deferred, then returns that CompletedCall,
 * whether it is cached, delivered or timed out.
 */
package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.signer.SessionRegistry.CompletedCall

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class SubmitAwaitBlock(private val deferred: CompletableDeferred<CompletedCall>) {
    suspend operator fun invoke(scope: CoroutineScope): CompletedCall = deferred.await()
}
