/*
 * Stores unlock enrolments as one JSON list in private SharedPreferences and seals each board's
 * slot secret with AES-GCM under its own Android Keystore key. save and remove each read, filter
 * and rewrite the whole list under a shared lock, matching entries by pairingPubkeyHex, so each
 * pairing has at most one enrolment. keep creates the key and returns the sealed string, which the
 * caller stores in an enrolment's sealedSecret. release later splits that string at the same
 * 12-byte offset to decrypt it. usable only checks that the key alias still exists and does not
 * decrypt anything.
 */
package dev.dorvevel.cambium.unlock

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The enrolled boards, kept as JSON in SharedPreferences. Each slot secret is kept encrypted under its own
 * Android Keystore key, which works only shortly after the user has proved the device credential.
 */
class UnlockStore(context: Context) {
    private val prefs = context.getSharedPreferences("unlock", Context.MODE_PRIVATE)

    // Opened on use only: listing the enrolments needs no keystore.
    private fun keyStore() = KeyStore.getInstance(KEYSTORE).apply { load(null) }

    /**
     * When nothing has been written yet, the preference is absent and the result is an empty list,
     * not null.
     */
    fun enrolments(): List<UnlockEnrolment> =
        prefs.getString(KEY_ENROLMENTS, null)?.let { Json.decodeFromString<List<UnlockEnrolment>>(it) }.orEmpty()

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so an
     * enrolments() call right after a save already sees the new list.
     */
    private fun write(enrolments: List<UnlockEnrolment>) {
        prefs.edit().putString(KEY_ENROLMENTS, Json.encodeToString(enrolments)).apply()
    }

    /** Enrolling the same pairing again replaces the earlier enrolment. */
    fun save(enrolment: UnlockEnrolment) = synchronized(LOCK) {
        // Reading, filtering and writing all happen inside LOCK, so two concurrent saves cannot
        // both start from the same old list. The new enrolment goes last: saving B' over [A, B]
        // gives [A, B'].
        write(enrolments().filter { it.pairingPubkeyHex != enrolment.pairingPubkeyHex } + enrolment)
    }

    /** Removes the enrolment and deletes its keystore key. */
    fun remove(enrolment: UnlockEnrolment) = synchronized(LOCK) {
        write(enrolments().filter { it.pairingPubkeyHex != enrolment.pairingPubkeyHex })
        keyStore().deleteEntry(enrolment.secretAlias)
    }

    /**
     * Makes a new key under [alias] (replacing one of that name) and encrypts [secret] with it; returns the
     * IV and ciphertext, base64. Call it right after the user proved the device credential.
     */
    fun keep(alias: String, secret: ByteArray): String {
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        @Suppress("DEPRECATION") // setUserAuthenticationParameters needs API 30
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true)
                .setUserAuthenticationValidityDurationSeconds(AUTH_VALID_SECONDS)
                .build(),
        )
        // No IV is passed in, so the provider generates one at init. cipher.iv reads it back
        // before doFinal uses it.
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, generator.generateKey()) }
        // The sealed layout is the 12-byte IV followed by the ciphertext with its 16-byte GCM tag.
        // For example, a 32-byte secret gives 12 + 32 + 16 = 60 bytes, which is 80 base64
        // characters.
        return Base64.getEncoder().encodeToString(cipher.iv + cipher.doFinal(secret))
    }

    /** Decrypts the kept slot secret; throws when its key is gone or the user hasn't just proved the credential. */
    fun release(enrolment: UnlockEnrolment): ByteArray {
        val sealed = Base64.getDecoder().decode(enrolment.sealedSecret)
        val key = keyStore().getKey(enrolment.secretAlias, null)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is taken from the first IV_SIZE bytes of sealed. The key requires user
        // authentication, so init is where it is refused once the last credential proof is older
        // than AUTH_VALID_SECONDS.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, sealed, 0, IV_SIZE))
        // Only the bytes after the IV are decrypted. doFinal checks the 128-bit tag, so a changed
        // byte throws instead of returning wrong plaintext.
        return cipher.doFinal(sealed, IV_SIZE, sealed.size - IV_SIZE)
    }

    /** False once the key of the enrolment's secret is gone (deleted, or dropped with the screen lock). */
    fun usable(enrolment: UnlockEnrolment): Boolean = keyStore().containsAlias(enrolment.secretAlias)

    private companion object {
        // LOCK lives in the companion object and is shared by every UnlockStore instance, so
        // separate instances still take turns rewriting the list.
        val LOCK = Any()
        const val KEY_ENROLMENTS = "enrolments"
        const val KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        // This is the number of seconds after a device-credential proof during which each
        // generated key can be used.
        const val AUTH_VALID_SECONDS = 30
        // IV_SIZE is the GCM IV length in bytes, used both to write the IV in keep and to split it
        // off in release.
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
