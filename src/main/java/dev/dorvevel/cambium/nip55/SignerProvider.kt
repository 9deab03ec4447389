/*
 * Answers NIP-55 content resolver queries from other apps without showing a screen, using each
 * app's stored grant. A query is turned into a request from the URI authority and the projection,
 * then checked against the grant and the pairing that grant is bound to. Public key requests are
 * answered from the pairing itself. Other requests are forwarded to the signer with blocking
 * waits, logged with their outcome and latency, and returned as a one-row cursor. Returning null
 * whenever the request cannot be answered here lets the calling app fall back to the intent.
 */
package dev.dorvevel.cambium.nip55

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import dev.dorvevel.cambium.log.ActivityLog
import dev.dorvevel.cambium.log.ActivityLogEntry
import dev.dorvevel.cambium.log.ActivityLogStore
import dev.dorvevel.cambium.nip57.PrivateZap
import dev.dorvevel.cambium.nip57.ZapDecodeResult
import dev.dorvevel.cambium.pairing.AppPermissionState
import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.signer.CacheableDecrypt
import dev.dorvevel.cambium.signer.CacheableSign
import dev.dorvevel.cambium.signer.HeartwoodRequestPriority
import dev.dorvevel.cambium.signer.HeartwoodResult
import dev.dorvevel.cambium.signer.displayLabel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * NIP-55's content resolver form: an app with a remembered grant is answered without any screen.
 * The authority names the request (`<package>.SIGN_EVENT`); the projection holds the payload, the
 * other pubkey and the current user. A null cursor sends the app back to the intent, where the
 * user decides.
 */
class SignerProvider : ContentProvider() {
    /**
     * Both stores are built once in onCreate, which runs before any query reads them.
     */
    private lateinit var pairingStore: PairingStore
    private lateinit var activityLogStore: ActivityLogStore

    override fun onCreate(): Boolean {
        pairingStore = PairingStore(context!!)
        activityLogStore = ActivityLogStore(context!!)
        return true
    }

    /** Runs on a binder thread, so the signer's round trip may block it. */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        val caller = callingPackage ?: return null
        val payload = projection?.getOrNull(0).orEmpty()
        val otherPubkey = projection?.getOrNull(1).orEmpty()
        // The request type is the authority minus this app's package prefix, lowercased, so
        // "<package>.SIGN_EVENT" becomes "sign_event".
        val type = uri.authority.orEmpty().removePrefix("${context!!.packageName}.").lowercase()
        val request = RawSignerIntent(payload, type, null, projection?.getOrNull(2), otherPubkey).toNip55Request()
            ?: return null
        val grant = try {
            // If the lookup throws NoSuchElementException, the request is not answered here, and
            // the app is sent to the intent.
            PermissionLookup(pairingStore)(caller)
        } catch (_: NoSuchElementException) {
            return null
        }
        val pairings = pairingStore.pairings()
        // The pairing whose signer key equals the grant's bound identity, or null when no stored
        // pairing has that key.
        val bound = pairings.firstOrNull { it.signerPubkeyHex == grant.boundIdentityPubkeyHex }
        // A denial is logged against the bound pairing, or else the first pairing, and is skipped
        // when no pairing is stored. The "rejected" column then tells the app the answer is no,
        // which null would not.
        if (grant.state == AppPermissionState.DENIED) {
            (bound ?: pairings.firstOrNull())?.let { log(request, caller, it, ActivityLogEntry.Outcome.REJECTED_POLICY) }
            return cursorOf("rejected" to "true")
        }
        // An unbound grant, or one that does not cover this method and event kind, is left to the
        // intent.
        if (bound == null || !grant.allows(request.permissionMethod(), request.permissionEventKind())) return null

        // Picks the signer call, plus a cache key for the decrypt requests only. get_public_key
        // returns early and never reaches the signer.
        val (call, cacheable) = when (request) {
            Nip55Request.GetPublicKey -> {
                log(request, caller, bound, ActivityLogEntry.Outcome.SIGNED)
                return cursorOf("result" to bound.signerPubkeyHex)
            }
            is Nip55Request.SignEvent -> QuerySignEvent()::invoke to null
            is Nip55Request.Nip04Encrypt -> Nip04Encrypt()::invoke to null
            is Nip55Request.Nip44Encrypt -> Nip44Encrypt()::invoke to null
            is Nip55Request.Nip04Decrypt ->
                Nip04Decrypt()::invoke to CacheableDecrypt(CacheableDecrypt.Method.NIP04, request.pubkeyHex, request.ciphertext)
            is Nip55Request.Nip44Decrypt ->
                Nip44Decrypt()::invoke to CacheableDecrypt(CacheableDecrypt.Method.NIP44, request.pubkeyHex, request.ciphertext)
            is Nip55Request.DecryptZapEvent -> {
                // Only a zap request that decodes to a Forward can be handled; every other decode
                // result gives null.
                val forward = PrivateZap.decode(request.eventJson) as? ZapDecodeResult.Forward ?: return null
                DecryptZapEvent(forward)::invoke to
                    CacheableDecrypt(CacheableDecrypt.Method.ZAP, forward.counterpartyPubkeyHex, forward.nip04Payload)
            }
        }
        // Only sign_event gets a sign cache key.
        val cacheableSign = (request as? Nip55Request.SignEvent)?.let { CacheableSign(it.eventJson) }
        val startNanos = System.nanoTime()
        // runBlocking holds the binder thread until the forward finishes, using background
        // priority.
        val outcome = runBlocking {
            ForwardOutcome(bound, cacheable, HeartwoodRequestPriority.BACKGROUND, cacheableSign, call, payload, otherPubkey)()
        }
        // Nanoseconds become whole milliseconds, truncated, so 2_500_000 ns logs as 2.
        val latencyMs = (System.nanoTime() - startNanos) / 1_000_000
        log(request, caller, bound, ActivityLog.outcomeFor(outcome), ActivityLog.failureCategoryFor(outcome), latencyMs)
        // Any non-success outcome is already logged, and null returns the app to the intent.
        val value = (outcome.result as? HeartwoodResult.Success)?.value ?: return null
        if (request !is Nip55Request.SignEvent) return cursorOf("result" to value)
        // sign_event answers with the signature, and the signed event beside it.
        return cursorOf("result" to Json.parseToJsonElement(value).jsonObject.getValue("sig").jsonPrimitive.content, "event" to value)
    }

    /**
     * Builds one row with one column per pair: cursorOf("result" to "abc") has a single column
     * "result" that holds "abc".
     */
    private fun cursorOf(vararg columns: Pair<String, String>): Cursor =
        MatrixCursor(columns.map { it.first }.toTypedArray()).apply { addRow(columns.map { it.second }) }

    /**
     * Every log entry carries the pairing's display label and the store's reference for its signer
     * key. Failure category and latency stay null for answers that never reach the signer.
     */
    private fun log(
        request: Nip55Request,
        caller: String,
        pairing: Pairing,
        outcome: ActivityLogEntry.Outcome,
        failureCategory: ActivityLogEntry.FailureCategory? = null,
        latencyMs: Long? = null,
    ) = activityLogStore.append(
        ActivityLogEntry(
            timestampMillis = System.currentTimeMillis(),
            callingPackage = caller,
            method = request.permissionMethod(),
            eventKind = request.permissionEventKind(),
            outcome = outcome,
            failureCategory = failureCategory,
            durationMillis = latencyMs,
            identityLabel = pairing.displayLabel(),
            identityReference = activityLogStore.identityReferenceFor(pairing.signerPubkeyHex),
        ),
    )

    // Queries only: nothing is written through the provider.
    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
