/*
 * Exercises the signer connection layer in two ways. One test pairs with a live signer over a
 * relay and runs signing, a NIP-44 round trip and the ping test through HeartwoodSession. The
 * other tests drive a SessionRegistry backed by FakeClient, using lambdas that count or block to
 * observe queueing, caching, circuit breaking and shutdown. The last test checks that PairingStore
 * updates relays only from an up-to-date copy.
 */
package dev.dorvevel.cambium.signer

import org.robolectric.RuntimeEnvironment
import dev.dorvevel.cambium.pairing.BunkerUri
import dev.dorvevel.cambium.pairing.BunkerUriParser
import dev.dorvevel.cambium.pairing.BunkerUriResult
import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.stubs.StandInRelay
import dev.dorvevel.cambium.stubs.StandInSigner
import java.util.Collections
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rust.nostr.sdk.Event
import rust.nostr.sdk.Keys

@RunWith(RobolectricTestRunner::class)
class SignerCoreTest {
    /**
     * Every registry test uses this same pairing, so all of their calls go to one signer pubkey.
     * The last field is the client's secret key hex.
     */
    private fun pairing(pubkey: String = "a".repeat(64)) = Pairing(pubkey, listOf("wss://relay.example"), null, null, "1".repeat(64))

    @Test
    fun `a paired stand-in signs, encrypts and answers the connection test`() = runBlocking {
        val relay = StandInRelay()
        val signer = StandInSigner(relay).start()
        try {
            val uri = (BunkerUriParser.parse(signer.bunkerUri) as BunkerUriResult.Valid).uri
            val keys = ClientKeys.generate()
            val probe = RustNostrHeartwoodClient()
            // A separate client connects once with the bunker link and a new client key, and
            // connect answers with the signer's pubkey. It is disconnected before the session
            // layer opens its own connection.
            assertEquals(HeartwoodResult.Success(signer.pubkeyHex), probe.connect(uri.toUriString(), keys.secretKeyHex))
            probe.disconnect()
            val pairing = Pairing(uri.signerPubkeyHex, uri.relays, uri.secret, "board", keys.secretKeyHex)

            val unsigned = """{"kind":1,"content":"hello","tags":[]}"""
            // withClient returns an outcome whose result is the lambda's HeartwoodResult; here
            // that result is the signed event as JSON.
            val signed = HeartwoodSession.withClient(pairing) { it.signEvent(unsigned) }.result
            val event = Event.fromJson((signed as HeartwoodResult.Success).value)
            assertTrue(event.verify())
            assertEquals(signer.pubkeyHex, event.author().toHex())

            val peer = Keys.generate().publicKey().toHex()
            // Encrypting to a random peer and then decrypting with that same peer pubkey gives the
            // text back, because NIP-44 derives the same shared key in both directions.
            val cipher = HeartwoodSession.withClient(pairing) { it.nip44Encrypt(peer, "secret text") }.result
            val plain = HeartwoodSession.withClient(pairing) {
                it.nip44Decrypt(peer, (cipher as HeartwoodResult.Success).value)
            }.result
            assertEquals(HeartwoodResult.Success("secret text"), plain)

            // testConnection expects pong and records the signer as CONNECTED in health, a map
            // keyed by signer pubkey. shutdown is called with that same pubkey.
            assertEquals(HeartwoodResult.Success("pong"), HeartwoodSession.testConnection(pairing).result)
            assertEquals(ConnectionStatus.CONNECTED, HeartwoodSession.health.value.getValue(signer.pubkeyHex).status)
            HeartwoodSession.shutdown(signer.pubkeyHex)
        } finally {
            signer.stop()
            relay.stop()
        }
    }

    /** A client whose connect always succeeds; the operations under test are lambdas. */
    private class FakeClient : HeartwoodClient {
        /**
         * connects counts every connect across the shared registry, so the shutdown test can see a
         * reconnect. disconnected records that shutdown reached this client.
         */
        var connects = 0
        var disconnected = false
        override suspend fun connect(bunkerUri: String, clientSecretKeyHex: String) =
            HeartwoodResult.Success("pk").also { connects++ }
        override fun disconnect() { disconnected = true }
        override suspend fun getPublicKey() = HeartwoodResult.Success("pk")
        /**
         * Every operation just echoes its input; the tests pass their own lambdas instead of
         * relying on these.
         */
        override suspend fun signEvent(eventJson: String) = HeartwoodResult.Success(eventJson)
        override suspend fun nip44Encrypt(pubkeyHex: String, content: String) = HeartwoodResult.Success(content)
        override suspend fun nip44Decrypt(pubkeyHex: String, content: String) = HeartwoodResult.Success(content)
        override suspend fun nip04Encrypt(pubkeyHex: String, content: String) = HeartwoodResult.Success(content)
        override suspend fun nip04Decrypt(pubkeyHex: String, content: String) = HeartwoodResult.Success(content)
    }

    private val client = FakeClient()
    /**
     * One FakeClient serves every session, so its counters add up across calls. The other two
     * arguments are a no-op and a predicate that always returns true.
     */
    private val registry = SessionRegistry({ client }, {}, { _, _ -> true })

    @Test
    fun `calls queued behind a busy worker run by priority, and a full queue answers Busy`() = runBlocking {
        val gate = CompletableDeferred<Unit>()
        val order = Collections.synchronizedList(mutableListOf<String>())
        // The first call takes the worker and waits on gate, so every later call must queue behind
        // it.
        val first = async { registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { gate.await(); HeartwoodResult.Success("first") } }
        delay(200)
        // The delays give each async time to reach the registry, which fixes the arrival order as
        // MAINTENANCE, BACKGROUND, then INTERACTIVE.
        val calls = listOf(HeartwoodRequestPriority.MAINTENANCE, HeartwoodRequestPriority.BACKGROUND, HeartwoodRequestPriority.INTERACTIVE).map { priority ->
            async { registry.withClient(pairing(), null, priority) { order += priority.name; HeartwoodResult.Success("") } }.also { delay(50) }
        }
        // With sixteen calls waiting behind the first, one more call is answered Busy at once
        // instead of waiting.
        val fillers = (1..13).map { async { registry.withClient(pairing(), null, HeartwoodRequestPriority.MAINTENANCE) { HeartwoodResult.Success("") } } }
        delay(200)
        assertEquals(HeartwoodResult.Failure(HeartwoodError.Busy), registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { HeartwoodResult.Success("") }.result)
        gate.complete(Unit)
        (listOf(first) + calls + fillers).forEach { it.await() }
        // Although they arrived in the opposite order, the queued calls ran highest priority
        // first. The fillers record nothing.
        assertEquals(listOf("INTERACTIVE", "BACKGROUND", "MAINTENANCE"), order)
    }

    @Test
    fun `a repeated decrypt is answered from the cache and an abandoned call never runs`() = runBlocking {
        // A decrypt described by method, peer pubkey and ciphertext serves as the cache key.
        val cacheable = CacheableDecrypt(CacheableDecrypt.Method.NIP44, "b".repeat(64), "cipher")
        var runs = 0
        val op: suspend (HeartwoodClient) -> HeartwoodResult<String> = { runs++; HeartwoodResult.Success("plain") }
        // The first call runs op and is Fresh. The identical second call returns Cached with the
        // stored result, so op runs only once.
        assertTrue(registry.withClient(pairing(), cacheable, HeartwoodRequestPriority.INTERACTIVE, op) is HeartwoodOutcome.Fresh)
        val again = registry.withClient(pairing(), cacheable, HeartwoodRequestPriority.INTERACTIVE, op)
        assertEquals(HeartwoodOutcome.Cached(HeartwoodResult.Success("plain")), again)
        assertEquals(1, runs)

        val gate = CompletableDeferred<Unit>()
        val blocker = async { registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { gate.await(); HeartwoodResult.Success("") } }
        delay(100)
        var abandonedRan = false
        // withTimeoutOrNull cancels this call after 200 ms while it waits behind blocker. The
        // registry must then drop it from the queue, so its lambda never runs, even after the
        // worker frees up.
        assertEquals(null, withTimeoutOrNull(200) { registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { abandonedRan = true; HeartwoodResult.Success("") } })
        gate.complete(Unit)
        blocker.await()
        // One more call after blocker shows the queue has been served, so abandonedRan would
        // already be true if the cancelled call had stayed queued.
        registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { HeartwoodResult.Success("") }
        assertFalse(abandonedRan)
    }

    @Test
    fun `a refusal is categorised REFUSED and opens the circuit for silent calls`() = runBlocking {
        // A single Protocol unauthorized failure is enough to turn the signer's health UNAVAILABLE
        // with category REFUSED.
        registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { HeartwoodResult.Failure(HeartwoodError.Protocol("unauthorized")) }
        val health = registry.health.value.getValue(pairing().signerPubkeyHex)
        assertEquals(ConnectionStatus.UNAVAILABLE, health.status)
        assertEquals(ConnectionFailure.REFUSED, health.errorCategory)
        var touched = false
        // While the circuit is open, a BACKGROUND trySilent fails without running its lambda.
        val silent = registry.trySilent(pairing(), null, HeartwoodRequestPriority.BACKGROUND, CacheableSign("{}")) { touched = true; HeartwoodResult.Success("") }
        assertTrue(silent.result is HeartwoodResult.Failure)
        assertFalse(touched)
        // The user's own requests still go through.
        assertEquals(HeartwoodResult.Success("ok"), registry.trySilent(pairing(), null, HeartwoodRequestPriority.INTERACTIVE, CacheableSign("{}")) { HeartwoodResult.Success("ok") }.result)
    }

    @Test
    fun `shutdown disconnects the client and the next call connects again`() = runBlocking {
        registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { HeartwoodResult.Success("") }
        // The first call connected once. shutdown disconnects the same FakeClient, so the next
        // call must connect again, for two connects in total.
        registry.shutdown(pairing().signerPubkeyHex)
        assertTrue(client.disconnected)
        registry.withClient(pairing(), null, HeartwoodRequestPriority.INTERACTIVE) { HeartwoodResult.Success("") }
        assertEquals(2, client.connects)
    }

    @Test
    fun `a relay update is stored only while the pairing is unchanged`() {
        val store = PairingStore(RuntimeEnvironment.getApplication())
        val stored = store.addPairing(BunkerUri("c".repeat(64), listOf("wss://one.example"), null), "board")
        // updatePairingRelays writes only while the stored record still equals the copy passed in.
        // The second update uses the now-outdated copy, so it is refused, and the first update's
        // relays remain.
        assertTrue(store.updatePairingRelays(stored, listOf("wss://two.example")))
        assertFalse(store.updatePairingRelays(stored, listOf("wss://three.example")))
        assertEquals(listOf("wss://two.example"), store.pairings().single().relays)
    }
}
