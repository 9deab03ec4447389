package dev.dorvevel.cambium

import dev.dorvevel.cambium.signer.HeartwoodSession

// Tears down every active signer session.
internal suspend fun unpairAllSessions() {
    // Only sessions end here; stored pairings are not removed by this call.
    HeartwoodSession.shutdownAll()
}
