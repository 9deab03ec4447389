/*
 * Drives the app's NIP-55 content provider through Robolectric's content resolver, as a calling
 * app would, against a live signer and relay. Each test pairs with that signer before it runs and
 * stores a permission for one caller package. It then queries a content URI built from the app's
 * package name and a request type. Finally it checks the cursor columns, the outcomes in
 * ActivityLogStore and which methods the signer actually received.
 */
package dev.dorvevel.cambium.nip55

import android.database.Cursor
import android.net.Uri
import dev.dorvevel.cambium.log.ActivityLogEntry.Outcome
import dev.dorvevel.cambium.log.ActivityLogStore
import dev.dorvevel.cambium.pairing.AppPermission
import dev.dorvevel.cambium.pairing.AppPermissionState
import dev.dorvevel.cambium.pairing.BunkerUriParser
import dev.dorvevel.cambium.pairing.BunkerUriResult
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.pairing.PermissionScope
import dev.dorvevel.cambium.stubs.StandInRelay
import dev.dorvevel.cambium.stubs.StandInSigner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import rust.nostr.sdk.Event
import rust.nostr.sdk.Keys
import rust.nostr.sdk.Nip44Version
import rust.nostr.sdk.nip44Encrypt

@RunWith(RobolectricTestRunner::class)
class SignerProviderTest {
    private val relay = StandInRelay()
    /**
     * JUnit builds a new instance for every test, so each test gets its own started signer and
     * relay, and stop() shuts both down afterwards.
     */
    private val signer = StandInSigner(relay).start()
    private val app = RuntimeEnvironment.getApplication()
    private val store = PairingStore(app)
    private val log = ActivityLogStore(app)

    @Before
    fun pair() {
        // The signer's own bunker link is parsed and stored as a pairing; the cast throws and
        // fails the setup if the parser ever judges that link invalid.
        store.addPairing((BunkerUriParser.parse(signer.bunkerUri) as BunkerUriResult.Valid).uri, "Desk board")
    }

    @After
    fun stop() {
        signer.stop()
        relay.stop()
    }

    /**
     * Stores a permission for CALLER bound to this signer's pubkey. The defaults give an approved
     * grant with no scope, which allows every method and kind.
     */
    private fun grant(state: AppPermissionState = AppPermissionState.APPROVED, scope: PermissionScope? = null) =
        store.setPermission(CALLER, AppPermission(state, signer.pubkeyHex, scope = scope))

    /** Asks the way a calling app does: the system names the caller to the provider. */
    private fun query(type: String, payload: String, otherPubkey: String = ""): Cursor? {
        val uri = Uri.parse("content://${app.packageName}.$type")
        // Sets CALLER on the provider's shadow so the provider sees that package as the caller,
        // matching the name the grants were stored under.
        shadowOf(ShadowContentResolver.getProvider(uri)).setCallingPackage(CALLER)
        // The projection carries the request arguments in order: the payload, the other party's
        // pubkey (empty when signing), then the signer's pubkey.
        return app.contentResolver.query(uri, arrayOf(payload, otherPubkey, signer.pubkeyHex), null, null, null)
    }

    /**
     * Reads one column of the first row. use closes the cursor even when an assertion fails, so no
     * query leaves a cursor open.
     */
    private fun Cursor.value(column: String): String = use {
        assertTrue(it.moveToFirst())
        it.getString(it.getColumnIndexOrThrow(column))
    }

    @Test
    fun `a remembered app signs through the resolver and gets a signature that verifies`() {
        grant()
        query("SIGN_EVENT", NOTE)!!.use { cursor ->
            assertTrue(cursor.moveToFirst())
            val event = Event.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("event")))
            assertTrue(event.verify())
            assertEquals(signer.pubkeyHex, event.author().toHex())
            // The result column holds only the signature, while the event column holds the whole
            // signed event JSON.
            assertEquals(event.signature(), cursor.getString(cursor.getColumnIndexOrThrow("result")))
        }
        // Exactly one log entry, SIGNED, for the one answered request.
        assertEquals(Outcome.SIGNED, log.entries().single().outcome)
    }

    @Test
    fun `the same decrypt twice is answered from the cache the second time`() {
        grant()
        val peer = Keys.generate()
        // The peer encrypts to the signer's key, so the signer decrypts with the peer's pubkey
        // given as the other party.
        val cipher = nip44Encrypt(peer.secretKey(), signer.keys.publicKey(), "secret text", Nip44Version.V2)
        // The same ciphertext and peer both times make the second query match the cache. The log
        // shows SIGNED then ANSWERED_FROM_CACHE, and the signer receives nip44_decrypt only once.
        repeat(2) { assertEquals("secret text", query("NIP44_DECRYPT", cipher, peer.publicKey().toHex())!!.value("result")) }
        assertEquals(listOf(Outcome.SIGNED, Outcome.ANSWERED_FROM_CACHE), log.entries().map { it.outcome })
        assertEquals(1, signer.requests.count { it == "nip44_decrypt" })
    }

    @Test
    fun `no grant and a kind outside the grant give null, a denied app is rejected`() {
        // With no grant the provider returns a null cursor and logs nothing.
        assertNull(query("SIGN_EVENT", NOTE))
        grant(scope = PermissionScope(setOf("sign_event"), setOf(7)))
        // The scope allows only kind 7, so this kind 1 note also gets a null cursor.
        assertNull(query("SIGN_EVENT", NOTE))
        grant(AppPermissionState.DENIED)
        // Only the DENIED state yields a row, with rejected set to the text "true".
        // REJECTED_POLICY is the only log entry, and the signer never sees a request.
        assertEquals("true", query("SIGN_EVENT", NOTE)!!.value("rejected"))
        assertEquals(listOf(Outcome.REJECTED_POLICY), log.entries().map { it.outcome })
        assertTrue(signer.requests.isEmpty())
    }

    private companion object {
        const val CALLER = "com.example.app"
        /**
         * Unsigned kind 1 event JSON with no id, pubkey or sig. Its kind 1 is what the kind-7-only
         * scope refuses.
         */
        const val NOTE = """{"kind":1,"content":"hello","tags":[]}"""
    }
}
