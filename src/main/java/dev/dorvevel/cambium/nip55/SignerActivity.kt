package dev.dorvevel.cambium.nip55

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.dorvevel.cambium.R
import dev.dorvevel.cambium.databinding.ActivitySignerApprovalBinding
import dev.dorvevel.cambium.displayNameFor
import dev.dorvevel.cambium.errorMessage
import dev.dorvevel.cambium.log.ActivityLogEntry
import dev.dorvevel.cambium.log.ActivityLogStore
import dev.dorvevel.cambium.nip57.PrivateZap
import dev.dorvevel.cambium.nip57.ZapDecodeResult
import dev.dorvevel.cambium.pairing.AppPermission
import dev.dorvevel.cambium.pairing.AppPermissionState
import dev.dorvevel.cambium.pairing.ApprovalLifetime
import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.pairing.PermissionScope
import dev.dorvevel.cambium.reserveDialogActions
import dev.dorvevel.cambium.signer.CacheableDecrypt
import dev.dorvevel.cambium.signer.HeartwoodError
import dev.dorvevel.cambium.signer.displayLabel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rust.nostr.sdk.PublicKey

/**
 * Answers NIP-55 requests from other apps. It starts invisible and shows the approval screen only
 * when the user must decide: a remembered grant answers (or refuses) without it.
 */
class SignerActivity : AppCompatActivity() {
    internal lateinit var binding: ActivitySignerApprovalBinding
    internal lateinit var pairingStore: PairingStore
    internal lateinit var activityLogStore: ActivityLogStore
    private val silentBack = SilentBackPressCallback()

    /** A batch's requests still to answer, the one on screen first, and the answers given so far. */
    private val pending = ArrayDeque<IncomingNip55Request>()
    private var batch: NativeBatchResults? = null

    /** The batch does not say which app sent it: it is served once, without stored grants. */
    private var oneShot = false

    /**
     * What answering one request needs: who asked, its id, the identity that answers, the grant to
     * keep, and how the answer goes back.
     */
    data class RequestContext(
        val callingPackage: String?,
        val id: String?,
        val pairing: Pairing,
        val remember: AppPermission? = null,
        val transport: Nip55Transport = Nip55Transport.NativeApp,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pairingStore = PairingStore(this)
        activityLogStore = ActivityLogStore(this)
        onBackPressedDispatcher.addCallback(this, silentBack)
        handle(intent.toIncomingNip55Request().also(pending::add))
    }

    /** An intent sent while a request is open joins it in a batch, answered together. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val results = batch ?: NativeBatchResults().also { batch = it }
        // The result goes to the app that started this screen; the referrer says who sent this intent.
        when (BatchCallerGate.decide(callingPackage, referrer?.host)) {
            BatchCallerGate.Decision.REJECT -> return finishBatch(RESULT_CANCELED, signerRejectedIntent(null))
            BatchCallerGate.Decision.ONE_SHOT -> oneShot = true
            BatchCallerGate.Decision.REMEMBERED_PERMISSION -> Unit
        }
        pending += intent.toIncomingNip55Request()
        if (results.size + pending.size > NativeBatchResults.MAX_REQUESTS) return overflow(results)
        showBatch()
    }

    /** Answers, refuses or shows the one current request. */
    private fun handle(incoming: IncomingNip55Request) {
        val id = incoming.raw.id
        incoming.webError?.let { return reject(id, getString(R.string.error_invalid_web_request)) }
        val request = incoming.parsed ?: return reject(id, getString(R.string.error_generic))
        val pairings = pairingStore.pairings()
        if (pairings.isEmpty()) return reject(id, getString(R.string.error_not_paired))
        // Only a caller the system names can hold a grant.
        val caller = callingPackage?.takeIf { incoming.transport.canUsePackagePermission && !oneShot }
        val grant = caller?.let { pairingStore.permissions()[it] }
        val bound = pairings.firstOrNull { it.signerPubkeyHex == grant?.boundIdentityPubkeyHex }
        when {
            grant?.state == AppPermissionState.DENIED -> {
                logWithoutSigner(request, RequestContext(caller, id, bound ?: pairings.first()), ActivityLogEntry.Outcome.REJECTED_POLICY)
                reject(id)
            }
            bound != null && grant?.allows(request.permissionMethod(), request.permissionEventKind()) == true ->
                answer(request, RequestContext(caller, id, bound))
            else -> show(incoming, request, caller, pairings, grant, bound)
        }
    }

    private fun show(
        incoming: IncomingNip55Request,
        request: Nip55Request,
        caller: String?,
        pairings: List<Pairing>,
        grant: AppPermission?,
        bound: Pairing?,
    ) {
        setTheme(R.style.Theme_Cambium)
        binding = ActivitySignerApprovalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A new decision is open again: back closes the screen.
        silentBack.isEnabled = false
        val id = incoming.raw.id
        val appName = caller?.let(packageManager::displayNameFor)
        binding.appValue.text = appName ?: getString(R.string.approval_unknown_caller)
        binding.callerLabel.text = caller.orEmpty()
        // An app without a label of its own is already shown by its package name.
        binding.callerLabel.isVisible = caller != null && appName != caller
        // A web page is answered once, and the screen says where its result goes.
        (incoming.transport as? Nip55Transport.Web)?.let { web ->
            web.callerName?.let { binding.appValue.text = it }
            binding.callerLabel.text = web.displayHost?.let { getString(R.string.approval_web_return_label, it) }
                ?: getString(R.string.approval_web_clipboard_caller)
            binding.callerLabel.isVisible = true
            binding.webOneShotNote.isVisible = true
        }

        val presentation = RequestPresenter.describe(request)
        binding.title.text = presentation.summary
        binding.requestSummary.text = presentation.details
        binding.requestSummary.isVisible = presentation.details != null
        binding.requestDetailsButton.isVisible = presentation.details != null
        binding.requestDetailsButton.setOnClickListener { showDetails(presentation.details.orEmpty()) }
        binding.methodValue.text = methodText(request.permissionMethod())
        request.permissionEventKind()?.let {
            binding.kindRow.isVisible = true
            binding.kindValue.text = it.toString()
        }
        val asked = if (request is Nip55Request.GetPublicKey) requestedPermissions(incoming.raw.permissions) else emptyList()
        binding.permissionsRow.isVisible = asked.isNotEmpty()
        binding.permissionsValue.text = asked.joinToString("\n") { permission ->
            methodText(permission.type) + (permission.kind?.let { " ($it)" } ?: "")
        }

        binding.singleIdentityValue.text = pairings.first().displayLabel()
        binding.singleIdentityValue.isVisible = pairings.size == 1
        binding.identityRow.isVisible = pairings.size > 1
        binding.identityPicker.adapter = ArrayAdapter(this, R.layout.item_identity_choice, pairings.map { it.displayLabel() })
        // The identity the app names as its current user comes first; else the one it is bound to.
        val named = incoming.raw.currentUser?.let { user -> runCatching { PublicKey.parse(user).toHex() }.getOrNull() }
        val start = pairings.indexOfFirst { it.signerPubkeyHex == named }.takeIf { it >= 0 } ?: pairings.indexOf(bound)
        binding.identityPicker.setSelection(start.coerceAtLeast(0))
        bound?.let { binding.identityPicker.onItemSelectedListener = RebindPairingListener(it, pairings, this) }

        binding.nativePermissionControls.isVisible = caller != null
        binding.denyAlwaysLink.isVisible = caller != null
        binding.approvalLifetimePicker.adapter = spinnerAdapter(
            R.string.approval_once, R.string.approval_hour, R.string.approval_day, R.string.approval_always,
        )
        val selectedScope = Ref.ObjectRef<PermissionScope?>().apply { element = request.permissionScope() }
        val lastScopeChoice = Ref.IntRef().apply { element = 1 }
        binding.approvalScopePicker.adapter = spinnerAdapter(
            R.string.approval_scope_all, R.string.approval_scope_current, R.string.approval_scope_custom,
        )
        // "This kind of request" is offered first: the narrowest grant.
        binding.approvalScopePicker.setSelection(lastScopeChoice.element)
        binding.approvalScopePicker.onItemSelectedListener =
            ApprovalScopeListener(selectedScope, lastScopeChoice, request, this)
        showBatch()

        fun chosen() = pairings[binding.identityPicker.selectedItemPosition]
        binding.approveButton.setOnClickListener {
            val pairing = chosen()
            val lifetime = ApprovalLifetime.entries[binding.approvalLifetimePicker.selectedItemPosition]
            // Approving once with another identity still moves the app to it, as the rebind hint says.
            val remember = caller?.let {
                lifetime.permission(pairing.signerPubkeyHex, selectedScope.element)
                    ?: grant?.takeIf { bound != pairing }?.copy(boundIdentityPubkeyHex = pairing.signerPubkeyHex)
            }
            showForwarding()
            answer(request, RequestContext(caller, id, pairing, remember, incoming.transport))
        }
        binding.declineButton.setOnClickListener { decline(request, RequestContext(caller, id, chosen(), transport = incoming.transport)) }
        binding.denyAlwaysLink.setOnClickListener {
            caller?.let { pairingStore.setPermission(it, AppPermission(AppPermissionState.DENIED, chosen().signerPubkeyHex)) }
            decline(request, RequestContext(caller, id, chosen()))
        }
    }

    /** Which request of the batch is on screen; a one-shot batch offers nothing to remember. */
    private fun showBatch() {
        val results = batch ?: return
        if (!::binding.isInitialized) return
        binding.batchPosition.isVisible = true
        binding.batchPosition.text = getString(R.string.batch_request_position, results.size + 1, results.size + pending.size)
        binding.batchCallerNote.isVisible = oneShot
        if (oneShot) {
            binding.nativePermissionControls.isVisible = false
            binding.denyAlwaysLink.isVisible = false
        }
    }

    internal fun updateRebindHint(boundPairing: Pairing, pairings: List<Pairing>, position: Int) {
        val chosen = pairings.getOrNull(position)
        binding.identityRebindHint.isVisible = chosen != null && chosen != boundPairing
        if (chosen != null) {
            binding.identityRebindHint.text =
                getString(R.string.approval_identity_rebind_hint, boundPairing.displayLabel(), chosen.displayLabel())
        }
    }

    /** The public key needs no round trip; a private zap is decoded first; the rest goes to the signer. */
    private fun answer(request: Nip55Request, context: RequestContext) {
        when (request) {
            Nip55Request.GetPublicKey -> respondSuccess(request, context.pairing.signerPubkeyHex, true, context)
            is Nip55Request.DecryptZapEvent -> handleDecryptZapEvent(request, context)
            else -> lifecycleScope.launch {
                runAndRespond(context.pairing, cacheableFor(request), { it.handleRequest(request) }, request, context)
            }
        }
    }

    private fun handleDecryptZapEvent(request: Nip55Request.DecryptZapEvent, context: RequestContext) {
        val forward = when (val decoded = PrivateZap.decode(request.eventJson)) {
            is ZapDecodeResult.Forward -> decoded
            else -> {
                logWithoutSigner(request, context, ActivityLogEntry.Outcome.FAILED, ActivityLogEntry.FailureCategory.INVALID_INPUT)
                return showErrorAndReject(context, HeartwoodError.InvalidInput(decoded.toString()))
            }
        }
        val cacheable = CacheableDecrypt(CacheableDecrypt.Method.ZAP, forward.counterpartyPubkeyHex, forward.nip04Payload)
        lifecycleScope.launch { runAndRespond(context.pairing, cacheable, { it.decryptZapEvent(forward) }, request, context) }
    }

    private fun cacheableFor(request: Nip55Request): CacheableDecrypt? = when (request) {
        is Nip55Request.Nip04Decrypt -> CacheableDecrypt(CacheableDecrypt.Method.NIP04, request.pubkeyHex, request.ciphertext)
        is Nip55Request.Nip44Decrypt -> CacheableDecrypt(CacheableDecrypt.Method.NIP44, request.pubkeyHex, request.ciphertext)
        else -> null
    }

    /**
     * Answers the caller and keeps the grant the user chose. [log] is false when the caller of
     * this has logged the answer already (with the signer's latency).
     */
    internal fun respondSuccess(request: Nip55Request, value: String, log: Boolean, context: RequestContext) {
        if (log) logWithoutSigner(request, context, ActivityLogEntry.Outcome.SIGNED)
        context.callingPackage?.takeIf { !oneShot }?.let { caller -> context.remember?.let { pairingStore.setPermission(caller, it) } }
        // sign_event answers with the signature, and the signed event beside it.
        val event = value.takeIf { request is Nip55Request.SignEvent }
        val result = event?.let { Json.parseToJsonElement(it).jsonObject.getValue("sig").jsonPrimitive.content } ?: value
        if (batch != null) return nextInBatch(NativeSignerResult(packageName, context.id, result, event?.let { result }))
        (context.transport as? Nip55Transport.Web)?.let { web ->
            return respondToWeb(web, web.encode(event?.takeIf { web.returnType == ReturnType.EVENT } ?: result))
        }
        setResult(RESULT_OK, signerResultIntent(context.id, packageName, result, event))
        finish()
    }

    /** A web page gets its result through its callback URL, or else on the clipboard. */
    private fun respondToWeb(web: Nip55Transport.Web, result: String) {
        val callback = web.callbackUrl
        if (callback == null) {
            getSystemService(ClipboardManager::class.java)!!
                .setPrimaryClip(ClipData.newPlainText(getString(R.string.web_result_clip_label), result))
            Toast.makeText(this, R.string.web_result_copied, Toast.LENGTH_LONG).show()
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(callback + Uri.encode(result))))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.error_web_callback_unavailable, Toast.LENGTH_LONG).show()
            }
        }
        finish()
    }

    internal fun showErrorAndReject(context: RequestContext, error: HeartwoodError) =
        reject(context.id, errorMessage(error), unavailable = true)

    private fun decline(request: Nip55Request, context: RequestContext) {
        logWithoutSigner(request, context, ActivityLogEntry.Outcome.REJECTED_USER)
        reject(context.id)
    }

    /** Shows [message], if any, and refuses the request; [unavailable] when the signer could not answer. */
    private fun reject(id: String?, message: String? = null, unavailable: Boolean = false) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        if (batch != null) {
            val answer = NativeSignerResult(packageName, id, rejected = true.takeUnless { unavailable }, unavailable = true.takeIf { unavailable })
            return nextInBatch(answer)
        }
        setResult(RESULT_CANCELED, signerRejectedIntent(id))
        finish()
    }

    /** Keeps a batch answer and shows the next request; the last answer returns them all. */
    private fun nextInBatch(answer: NativeSignerResult) {
        val results = batch ?: return
        if (!results.append(answer)) return overflow(results)
        pending.removeFirstOrNull()
        pending.firstOrNull()?.let(::handle) ?: finishBatch(RESULT_OK, signerBatchResultIntent(results.toJson()))
    }

    /** Ends a batch that holds too much; what was answered goes back, the rest is declined. */
    private fun overflow(results: NativeBatchResults) {
        Toast.makeText(this, getString(R.string.batch_overflow, NativeBatchResults.MAX_REQUESTS), Toast.LENGTH_LONG).show()
        finishBatch(RESULT_OK, signerBatchResultIntent(results.toJson()))
    }

    private fun finishBatch(resultCode: Int, data: Intent) {
        pending.clear()
        setResult(resultCode, data)
        finish()
    }

    internal fun logActivity(
        request: Nip55Request,
        context: RequestContext,
        label: String,
        outcome: ActivityLogEntry.Outcome,
        failureCategory: ActivityLogEntry.FailureCategory?,
        latencyMs: Long?,
        identityReference: String?,
    ) = activityLogStore.append(
        ActivityLogEntry(
            timestampMillis = System.currentTimeMillis(),
            callingPackage = (context.callingPackage ?: (context.transport as? Nip55Transport.Web)?.callerName).orEmpty(),
            method = request.permissionMethod(),
            eventKind = request.permissionEventKind(),
            outcome = outcome,
            failureCategory = failureCategory,
            durationMillis = latencyMs,
            identityLabel = label,
            identityReference = identityReference,
        ),
    )

    /** Logs an answer given here, without asking the signer. */
    private fun logWithoutSigner(
        request: Nip55Request,
        context: RequestContext,
        outcome: ActivityLogEntry.Outcome,
        failureCategory: ActivityLogEntry.FailureCategory? = null,
    ) =
        logActivity(
            request,
            context,
            context.pairing.displayLabel(),
            outcome,
            failureCategory,
            null,
            activityLogStore.identityReferenceFor(context.pairing.signerPubkeyHex),
        )

    /** While the signer works, the decision is closed and back does nothing. */
    private fun showForwarding() {
        binding.approveButton.isEnabled = false
        binding.declineButton.isEnabled = false
        binding.denyAlwaysLink.isEnabled = false
        binding.progressGroup.isVisible = true
        silentBack.isEnabled = true
    }

    private fun showDetails(details: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.request_details_title)
            .setMessage(getString(R.string.request_details_note) + "\n\n" + details)
            .setPositiveButton(android.R.string.ok, null)
            .show()
            .also(::reserveDialogActions)
    }

    private fun spinnerAdapter(vararg labels: Int) =
        ArrayAdapter(this, android.R.layout.simple_spinner_item, labels.map(::getString)).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    /** A method's name for people; a type this app does not know is shown as sent. */
    private fun methodText(method: String): String = METHOD_LABELS[method]?.let(::getString) ?: method

    internal companion object {
        val METHOD_LABELS = mapOf(
            "get_public_key" to R.string.method_get_public_key,
            "sign_event" to R.string.method_sign_event,
            "nip04_encrypt" to R.string.method_nip04_encrypt,
            "nip04_decrypt" to R.string.method_nip04_decrypt,
            "nip44_encrypt" to R.string.method_nip44_encrypt,
            "nip44_decrypt" to R.string.method_nip44_decrypt,
            "decrypt_zap_event" to R.string.method_decrypt_zap_event,
        )
    }
}

/**
 * The request a raw intent names; null when its type is unknown, a field it needs is missing, or
 * its input or id is over the size limits.
 */
internal fun RawSignerIntent.toNip55Request(): Nip55Request? {
    val input = payload?.takeIf { it.isNotEmpty() }
    if ((input?.toByteArray()?.size ?: 0) > NativeBatchResults.MAX_INPUT_BYTES) return null
    if ((id?.length ?: 0) > NativeBatchResults.MAX_ID_CHARS) return null
    fun <T> withPeer(make: (String, String) -> T): T? =
        pubkey?.takeIf { it.isNotEmpty() }?.let { peer -> input?.let { make(peer, it) } }
    return when (type) {
        "get_public_key" -> Nip55Request.GetPublicKey
        "sign_event" -> input?.let(Nip55Request::SignEvent)
        "nip04_encrypt" -> withPeer(Nip55Request::Nip04Encrypt)
        "nip04_decrypt" -> withPeer(Nip55Request::Nip04Decrypt)
        "nip44_encrypt" -> withPeer(Nip55Request::Nip44Encrypt)
        "nip44_decrypt" -> withPeer(Nip55Request::Nip44Decrypt)
        "decrypt_zap_event" -> input?.let(Nip55Request::DecryptZapEvent)
        else -> null
    }
}

/** The `permissions` extra of get_public_key, a JSON list of `{type, kind}`; empty when unreadable. */
internal fun requestedPermissions(json: String?): List<RequestedPermission> = runCatching {
    (Json.parseToJsonElement(json.orEmpty()) as JsonArray).map { item ->
        val fields = item.jsonObject
        RequestedPermission(fields.getValue("type").jsonPrimitive.content, fields["kind"]?.jsonPrimitive?.intOrNull)
    }
}.getOrDefault(emptyList())

/**
 * These names must match what the calling apps put in the intent exactly.
 */
private const val EXTRA_ID = "id"
private const val EXTRA_PUBKEY = "pubkey"
/**
 * Intent extras are case-sensitive, so toRawSignerIntent reads pubKey only when pubkey is absent.
 */
private const val EXTRA_PUBKEY_ALT = "pubKey"
private const val EXTRA_CURRENT_USER = "current_user"
private const val EXTRA_PERMISSIONS = "permissions"
private const val EXTRA_SIGNATURE = "signature"
private const val EXTRA_RESULT = "result"
private const val EXTRA_PACKAGE = "package"
private const val EXTRA_EVENT = "event"
private const val EXTRA_REJECTED = "rejected"
private const val EXTRA_TYPE = "type"
private const val EXTRA_RESULTS = "results"

/** Reads a NIP-55 intent; tolerates both the `pubkey` and the `pubKey` extra. */
internal fun Intent.toRawSignerIntent(): RawSignerIntent = RawSignerIntent(
    payload = data?.schemeSpecificPart,
    type = getStringExtra(EXTRA_TYPE),
    id = getStringExtra(EXTRA_ID),
    currentUser = getStringExtra(EXTRA_CURRENT_USER),
    pubkey = getStringExtra(EXTRA_PUBKEY) ?: getStringExtra(EXTRA_PUBKEY_ALT),
    permissions = getStringExtra(EXTRA_PERMISSIONS),
)

/** A native intent names its type in an extra; a web page's `nostrsigner:` URL carries everything itself. */
internal fun Intent.toIncomingNip55Request(): IncomingNip55Request =
    if (hasExtra(EXTRA_TYPE)) {
        val raw = toRawSignerIntent()
        IncomingNip55Request(raw, raw.toNip55Request(), Nip55Transport.NativeApp)
    } else {
        webNip55Request(dataString.orEmpty())
    }

/**
 * A NIP-55 answer. [result] also goes out as `signature`, the name older callers read; [event] is
 * the signed event of a sign_event request.
 */
internal fun signerResultIntent(id: String?, signerPackage: String, result: String, event: String?): Intent =
    Intent()
        .putExtra(EXTRA_RESULT, result)
        .putExtra(EXTRA_SIGNATURE, result)
        .putExtra(EXTRA_ID, id)
        .putExtra(EXTRA_PACKAGE, signerPackage)
        .apply { event?.let { putExtra(EXTRA_EVENT, it) } }

/** A NIP-55 refusal. */
internal fun signerRejectedIntent(id: String?): Intent = Intent().putExtra(EXTRA_REJECTED, true).putExtra(EXTRA_ID, id)

/** A batch's answers: a JSON list of [NativeSignerResult], in the order the requests came. */
internal fun signerBatchResultIntent(resultsJson: String): Intent = Intent().putExtra(EXTRA_RESULTS, resultsJson)
