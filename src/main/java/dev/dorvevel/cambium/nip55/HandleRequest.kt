package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.signer.HeartwoodClient
import dev.dorvevel.cambium.signer.HeartwoodResult

/**
 * Dispatches a [Nip55Request] to the corresponding [client] method.
 *
 * Requests that need no relay round trip or are handled by a separate path
 * are not expected here.
 */
internal suspend fun HeartwoodClient.handleRequest(request: Nip55Request): HeartwoodResult<String> =
    when (request) {
        // Zap decryption goes through handleDecryptZapEvent instead.
        is Nip55Request.DecryptZapEvent -> error("handled separately, see handleDecryptZapEvent")
        is Nip55Request.GetPublicKey -> error("handled above without a relay round trip")
        is Nip55Request.SignEvent -> signEvent(request.eventJson)
        is Nip55Request.Nip04Encrypt -> nip04Encrypt(request.pubkeyHex, request.plaintext)
        is Nip55Request.Nip04Decrypt -> nip04Decrypt(request.pubkeyHex, request.ciphertext)
        is Nip55Request.Nip44Encrypt -> nip44Encrypt(request.pubkeyHex, request.plaintext)
        is Nip55Request.Nip44Decrypt -> nip44Decrypt(request.pubkeyHex, request.ciphertext)
    }
