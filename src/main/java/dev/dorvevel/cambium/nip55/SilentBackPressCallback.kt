package dev.dorvevel.cambium.nip55

import androidx.activity.OnBackPressedCallback

/**
 * Back callback, disabled by default, that swallows back presses while enabled.
 */
internal class SilentBackPressCallback : OnBackPressedCallback(enabled = false) {
    /**
     * Doing nothing here consumes the press, so disable the callback to get normal back behaviour.
     */
    override fun handleOnBackPressed() = Unit
}
