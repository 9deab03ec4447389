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

/**
 * Private zap decryption entry point.
 *
 * Pure pass-through to [PrivateZap.decryptAndValidate]; [decoded] is expected to
 * be a [ZapDecodeResult.Forward]. [payload] and [otherPubkey] are unused.
 */
public class DecryptZapEvent(
        private val decoded: ZapDecodeResult,
) {

    /**
     * decoded must be a ZapDecodeResult.Forward, or the cast throws ClassCastException before the
     * client is used. payload and otherPubkey are ignored.
     */
    public suspend operator fun invoke(
            client: HeartwoodClient,
            payload: String,
            otherPubkey: String,
    ): HeartwoodResult<String> = PrivateZap.decryptAndValidate(client, decoded as ZapDecodeResult.Forward)
}
