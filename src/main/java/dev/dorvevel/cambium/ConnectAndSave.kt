package dev.dorvevel.cambium

import android.view.View
import dev.dorvevel.cambium.pairing.BunkerUri
import dev.dorvevel.cambium.signer.ClientKeys
import dev.dorvevel.cambium.signer.HeartwoodResult
import dev.dorvevel.cambium.signer.HeartwoodSession
import dev.dorvevel.cambium.signer.RustNostrHeartwoodClient

// Runs the connect handshake with a throwaway client and persists the pairing,
// together with its label, only if the handshake succeeded.
internal suspend fun MainActivity.connectAndSave(
    bunkerUri: BunkerUri,
    generated: ClientKeys.Generated,
    label: String,
) {
    // A fresh client per attempt, disconnected right after connect; only the returned result
    // decides persistence.
    val client = RustNostrHeartwoodClient()
    val result = client.connect(bunkerUri.toUriString(), generated.secretKeyHex)
    client.disconnect()
    binding.pairingProgress.visibility = View.GONE
    binding.pairButton.isEnabled = true
    when (result) {
        is HeartwoodResult.Success -> {
            // Fall through to persistence below.
        }
        is HeartwoodResult.Failure -> {
            // Inputs stay filled on failure, so the user can retry unchanged.
            showPairingError(errorMessage(result.error))
            return
        }
    }

    // Reached only after Success, so a failed handshake never stores a pairing.
    pairingStore.addPairing(bunkerUri, label)
    // Drop any cached session for this signer.
    HeartwoodSession.shutdown(bunkerUri.signerPubkeyHex)
    // Record that pairing contact with this signer took place.
    HeartwoodSession.recordPairingContact(bunkerUri.signerPubkeyHex)
    binding.bunkerInput.text?.clear()
    binding.labelInput.text?.clear()
    render()
}
