package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.nip57.PrivateZap
import dev.dorvevel.cambium.nip57.ZapDecodeResult
import dev.dorvevel.cambium.signer.HeartwoodClient
import dev.dorvevel.cambium.signer.HeartwoodResult

/**
 * Decrypts and validates a forwarded zap through [PrivateZap] using this client.
 */
internal suspend fun HeartwoodClient.decryptZapEvent(
    forward: ZapDecodeResult.Forward,
): HeartwoodResult<String> = PrivateZap.decryptAndValidate(this, forward)
