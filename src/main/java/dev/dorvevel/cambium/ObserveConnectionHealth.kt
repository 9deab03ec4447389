package dev.dorvevel.cambium

import android.view.View
import dev.dorvevel.cambium.signer.HeartwoodSession

// Re-renders the pairings list on every connection health update, but only
// while the content section is on screen.
internal suspend fun MainActivity.observeConnectionHealth() {
    HeartwoodSession.health.collect {
        // Health updates while hidden are skipped here, not replayed later.
        if (binding.contentSection.visibility == View.VISIBLE) {
            // The list comes fresh from the store, not from the health value.
            renderPairingsList(pairingStore.pairings())
        }
    }
}
