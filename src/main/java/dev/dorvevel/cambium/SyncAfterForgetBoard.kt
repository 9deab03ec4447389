package dev.dorvevel.cambium

import dev.dorvevel.cambium.unlock.UnlockCoordinator

// Re-syncs the unlock state after a board has been forgotten.
internal suspend fun MainActivity.syncAfterForgetBoard() {
    // Suspends until sync returns, so callers resume only once it finishes.
    UnlockCoordinator.sync(this)
}
