/*
 * Keeps the app's client key, the paired signers and the per-package grants as JSON strings in one
 * private SharedPreferences file. Each write reads the current value, changes it in memory and
 * stores the whole string back with apply(). The writers share one lock so that these
 * read-modify-write steps cannot interleave. addPairing calls clientKeys(), so the first pairing
 * also creates and stores the client key.
 */
package dev.dorvevel.cambium.pairing

import android.content.Context
import dev.dorvevel.cambium.signer.ClientKeys
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The paired signers, the app's client key and the per-app grants, kept as JSON in one
 * SharedPreferences file.
 */
class PairingStore(context: Context) {
    private val prefs = context.getSharedPreferences("pairings", Context.MODE_PRIVATE)

    /** Generated on first use and kept; every pairing connects with it. */
    fun clientKeys(): ClientKeys.Generated = synchronized(LOCK) {
        // Only the secret is stored, and the public key is derived from it again on every call.
        prefs.getString(KEY_CLIENT_SECRET, null)?.let { secret ->
            return ClientKeys.Generated(secret, ClientKeys.publicKeyHexFor(secret))
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // call already finds this secret.
        ClientKeys.generate().also { prefs.edit().putString(KEY_CLIENT_SECRET, it.secretKeyHex).apply() }
    }

    fun pairings(): List<Pairing> =
        prefs.getString(KEY_PAIRINGS, null)?.let { Json.decodeFromString<List<Pairing>>(it) }.orEmpty()

    private fun savePairings(pairings: List<Pairing>) {
        prefs.edit().putString(KEY_PAIRINGS, Json.encodeToString(pairings)).apply()
    }

    /** Pairing the same signer again replaces the earlier pairing. */
    fun addPairing(bunkerUri: BunkerUri, label: String): Pairing = synchronized(LOCK) {
        val pairing = Pairing(
            signerPubkeyHex = bunkerUri.signerPubkeyHex,
            relays = bunkerUri.relays,
            secret = bunkerUri.secret,
            label = label.trim().ifEmpty { null },
            clientSecretKeyHex = clientKeys().secretKeyHex,
        )
        // Drops any earlier pairing with the same signer key and appends the new one, so a
        // re-paired signer moves to the end of the list.
        savePairings(pairings().filter { it.signerPubkeyHex != pairing.signerPubkeyHex } + pairing)
        pairing
    }

    /** Compare-and-set: writes only while the stored pairing is still [expected]. */
    fun updatePairingRelays(expected: Pairing, relays: List<String>): Boolean = synchronized(LOCK) {
        val current = pairings()
        // Data-class equality covers every field. Any change to the stored pairing since expected
        // was read, such as a new label, makes this return false without writing.
        if (expected !in current) return false
        savePairings(current.map { if (it == expected) it.copy(relays = relays) else it })
        true
    }

    fun rename(signerPubkeyHex: String, label: String) = synchronized(LOCK) {
        // A blank label is stored as null. An unknown signer key leaves the list as it is, and the
        // list is still written back.
        savePairings(pairings().map { if (it.signerPubkeyHex == signerPubkeyHex) it.copy(label = label.trim().ifEmpty { null }) else it })
    }

    fun removePairing(signerPubkeyHex: String) = synchronized(LOCK) {
        savePairings(pairings().filter { it.signerPubkeyHex != signerPubkeyHex })
    }

    fun removeAllPairings() = synchronized(LOCK) { savePairings(emptyList()) }

    fun permissions(): Map<String, AppPermission> =
        prefs.getString(KEY_PERMISSIONS, null)?.let { Json.decodeFromString<Map<String, AppPermission>>(it) }.orEmpty()

    /** The grant kept for [callingPackage]; throws [NoSuchElementException] when there is none. */
    fun permission(callingPackage: String): AppPermission = permissions().getValue(callingPackage)

    fun setPermission(callingPackage: String, permission: AppPermission) = synchronized(LOCK) {
        // Adding the pair to the map replaces any earlier grant for the same package.
        prefs.edit().putString(KEY_PERMISSIONS, Json.encodeToString(permissions() + (callingPackage to permission))).apply()
    }

    fun forgetPermission(callingPackage: String) = synchronized(LOCK) {
        prefs.edit().putString(KEY_PERMISSIONS, Json.encodeToString(permissions() - callingPackage)).apply()
    }

    private companion object {
        /**
         * This lives in the companion, so every PairingStore instance synchronises on the same
         * object.
         */
        val LOCK = Any()
        const val KEY_CLIENT_SECRET = "client_secret_key"
        const val KEY_PAIRINGS = "pairings"
        const val KEY_PERMISSIONS = "app_permissions"
    }
}
