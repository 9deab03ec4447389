package dev.dorvevel.cambium

import android.view.View
import dev.dorvevel.cambium.unlock.UnlockCoordinator

// Re-renders the unlock boards on every request update, but only while the
// content section is on screen.
internal suspend fun MainActivity.collectUnlockRequests() {
    // Each emission's value is ignored; renderUnlockBoards reads its own state.
    UnlockCoordinator.requests.collect { _ ->
        if (binding.contentSection.visibility == View.VISIBLE) {
            renderUnlockBoards()
        }
    }
}
