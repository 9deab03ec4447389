/*
 * Fits NIP-04 decryption to the (client, payload, otherPubkey) shape that ForwardOutcome runs.
 */
package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.signer.HeartwoodClient
import dev.dorvevel.cambium.signer.HeartwoodResult

/** NIP-04 decrypt entry point. */
public class Nip04Decrypt {

    /**
     * The client takes the peer key first and the payload second.
     */
    public suspend operator fun invoke(
            client: HeartwoodClient,
            payload: String,
            otherPubkey: String,
    ): HeartwoodResult<String> = client.nip04Decrypt(otherPubkey, payload)
}
