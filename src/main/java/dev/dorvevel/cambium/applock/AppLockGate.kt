package dev.dorvevel.cambium.applock

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import dev.dorvevel.cambium.R
import dev.dorvevel.cambium.deviceCredentialIntent

/**
 * Guards a screen's content with [AppLock]: while the lock is on and [AppLock] asks for it, the
 * locked section shows instead, and its unlock button asks for the device credential. One
 * recorded time serves every screen of the process. Built in the activity's onCreate.
 */
internal class AppLockGate(
    private val activity: ComponentActivity,
    private val lockedSection: View,
    private val contentSection: View,
    unlockButton: View,
    private val onUnlocked: () -> Unit = {},
) {
    private val prompt = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // Anything but the credential's success keeps the screen locked.
        if (result.resultCode == Activity.RESULT_OK) lastAuthenticatedAtMillis = System.currentTimeMillis()
        if (refresh()) onUnlocked()
    }

    init {
        unlockButton.setOnClickListener {
            activity.deviceCredentialIntent(activity.getString(R.string.app_lock_prompt_title))?.let(prompt::launch)
        }
    }

    /** Shows the content or the locked section; true when the content shows. */
    fun refresh(): Boolean {
        val locked = isEnabled(activity) && isAvailable(activity) &&
            AppLock.requiresAuthentication(lastAuthenticatedAtMillis, System.currentTimeMillis())
        lockedSection.visibility = if (locked) View.VISIBLE else View.GONE
        contentSection.visibility = if (locked) View.GONE else View.VISIBLE
        return !locked
    }

    companion object {
        /** The last successful authentication of this process; null until the first. */
        @Volatile
        var lastAuthenticatedAtMillis: Long? = null

        private fun prefs(context: Context) = context.getSharedPreferences("app_lock", Context.MODE_PRIVATE)

        fun isEnabled(context: Context): Boolean = prefs(context).getBoolean("enabled", false)

        fun setEnabled(context: Context, enabled: Boolean) {
            prefs(context).edit().putBoolean("enabled", enabled).apply()
        }

        /** The lock needs a device credential to ask for. */
        fun isAvailable(context: Context): Boolean =
            context.getSystemService(KeyguardManager::class.java)!!.isDeviceSecure
    }
}
