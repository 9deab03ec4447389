package dev.dorvevel.cambium.log

import android.content.Context
import dev.dorvevel.cambium.hexToBytesOrNull
import dev.dorvevel.cambium.toHex
import java.security.SecureRandom
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The activity log, kept as JSON in its own SharedPreferences file, with its on/off switch and the
 * salt that turns identity keys into references that mean nothing off this phone.
 */
class ActivityLogStore(context: Context) {
    private val prefs = context.getSharedPreferences("activity_log", Context.MODE_PRIVATE)

    /** Logging is on until the user turns it off; while off, [append] keeps nothing. */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, true)
        set(value) {
            prefs.edit().putBoolean(KEY_ENABLED, value).apply()
        }

    /** Oldest first. */
    fun entries(): List<ActivityLogEntry> =
        prefs.getString(KEY_ENTRIES, null)?.let { Json.decodeFromString<List<ActivityLogEntry>>(it) }.orEmpty()

    fun append(entry: ActivityLogEntry) = synchronized(LOCK) {
        if (!enabled) return
        prefs.edit().putString(KEY_ENTRIES, Json.encodeToString(ActivityLog.append(entries(), entry))).apply()
    }

    fun clear() = synchronized(LOCK) { prefs.edit().remove(KEY_ENTRIES).apply() }

    fun identityReferenceFor(pubkeyHex: String): String? = IdentityReferences.create(salt(), pubkeyHex)

    /** Made on first use and kept, so one identity keeps one reference. */
    private fun salt(): ByteArray = synchronized(LOCK) {
        prefs.getString(KEY_SALT, null)?.hexToBytesOrNull()
            ?: ByteArray(IdentityReferences.SALT_BYTES).also {
                SecureRandom().nextBytes(it)
                prefs.edit().putString(KEY_SALT, it.toHex()).apply()
            }
    }

    private companion object {
        val LOCK = Any()
        const val KEY_ENABLED = "enabled"
        const val KEY_ENTRIES = "entries"
        const val KEY_SALT = "identity_salt"
    }
}
