package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.signer.HeartwoodClient
import dev.dorvevel.cambium.signer.HeartwoodResult

/**
 * Sign-event entry point.
 *
 * [payload] is the event to sign; [otherPubkey] is unused for signing but kept
 * in the signature so the shape matches the other forwarded operations.
 */
public class QuerySignEvent {

    /**
     * Only payload reaches signEvent, unchanged. otherPubkey is accepted to match the shared call
     * shape.
     */
    public suspend operator fun invoke(
            client: HeartwoodClient,
            payload: String,
            otherPubkey: String,
    ): HeartwoodResult<String> = client.signEvent(payload)
}
