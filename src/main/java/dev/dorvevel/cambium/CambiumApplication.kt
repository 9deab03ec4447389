/*
 * At application start, registers a callback so relay updates reported by the signer session are
 * saved into the stored pairing, passing the expected URL and relay list straight through.
 */
package dev.dorvevel.cambium

import android.app.Application

import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.signer.HeartwoodSession

class CambiumApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        HeartwoodSession.configureRelayUpdates { expectedUrl, relays ->
            PairingStore(this).updatePairingRelays(expectedUrl, relays)
        }
    }
}
