package dev.dorvevel.cambium

import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.signer.HeartwoodSession

// Tears down the cached session for this pairing's signer.
internal suspend fun unpairRow(pairing: Pairing) {
    // Keyed by signer pubkey, so every pairing sharing that signer loses the session.
    HeartwoodSession.shutdown(pairing.signerPubkeyHex)
}
