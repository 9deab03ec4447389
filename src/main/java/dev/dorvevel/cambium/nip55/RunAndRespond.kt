package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.log.ActivityLog
import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.signer.CacheableDecrypt
import dev.dorvevel.cambium.signer.HeartwoodClient
import dev.dorvevel.cambium.signer.HeartwoodResult
import dev.dorvevel.cambium.signer.HeartwoodSession
import dev.dorvevel.cambium.signer.displayLabel

/**
 * Runs [operation] against the signer for [pairing], logs the outcome with its
 * latency, then responds with the result or shows the error and rejects.
 *
 * [request] and [context] are threaded alongside the [operation] closure
 * because the activity log needs them after the call returns.
 */
internal suspend fun SignerActivity.runAndRespond(
    pairing: Pairing,
    cacheable: CacheableDecrypt?,
    operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
    request: Nip55Request,
    context: SignerActivity.RequestContext,
) {
    // The clock starts before withClient, so the latency covers the whole call, including the
    // operation.
    val startNanos = System.nanoTime()
    val outcome = HeartwoodSession.withClient(pairing, cacheable, operation = operation)
    // Both branches write the log entry before responding or rejecting, with the same outcome,
    // category and latency fields.
    when (val result = outcome.result) {
        is HeartwoodResult.Success -> {
            // Nanoseconds are truncated to whole milliseconds, so 2_499_999 ns gives 2 ms.
            val latencyMs = (System.nanoTime() - startNanos) / 1_000_000
            logActivity(
                request,
                context,
                pairing.displayLabel(),
                ActivityLog.outcomeFor(outcome),
                ActivityLog.failureCategoryFor(outcome),
                latencyMs,
                activityLogStore.identityReferenceFor(pairing.signerPubkeyHex),
            )
            respondSuccess(request, result.value, false, context)
        }
        is HeartwoodResult.Failure -> {
            val latencyMs = (System.nanoTime() - startNanos) / 1_000_000
            logActivity(
                request,
                context,
                pairing.displayLabel(),
                ActivityLog.outcomeFor(outcome),
                ActivityLog.failureCategoryFor(outcome),
                latencyMs,
                activityLogStore.identityReferenceFor(pairing.signerPubkeyHex),
            )
            showErrorAndReject(context, result.error)
        }
    }
}
