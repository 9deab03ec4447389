package dev.dorvevel.cambium.nip55

import android.content.Intent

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
