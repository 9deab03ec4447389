package dev.dorvevel.cambium.signer

import android.util.Log
import dev.dorvevel.cambium.pairing.Pairing
import kotlinx.coroutines.flow.StateFlow

/**
 * Process-level façade over [SessionRegistry]. Callers ask the session for a
 * client, run an operation, and move on.
 */
object HeartwoodSession {

    /**
     * Registry messages are logged at warning level under this tag.
     */
    private const val TAG = "HeartwoodSession"

    /**
     * The lambda reads relayUpdateHandler at call time. That field is declared below and is not
     * yet set while the registry is built. Reading it late also means a handler installed later
     * through configureRelayUpdates takes effect.
     */
    private val registry = SessionRegistry(
        clientFactory = { RustNostrHeartwoodClient() },
        log = { message -> Log.w(TAG, message) },
        relayUpdateHandler = { pairing, relays -> relayUpdateHandler(pairing, relays) },
    )

    /** Side effect for signer-declared relay-set updates. Rejects every
     *  update until [configureRelayUpdates] replaces it. */
    @Volatile
    private var relayUpdateHandler: (Pairing, List<String>) -> Boolean = { _, _ -> false }

    fun configureRelayUpdates(handler: (Pairing, List<String>) -> Boolean) {
        relayUpdateHandler = handler
    }

    /** Per-pairing connection-lifecycle state. */
    val health: StateFlow<Map<String, ConnectionHealth>>
        get() = registry.health

    /** Records that a pairing was just made against [signerPubkeyHex].
     *  See [SessionRegistry.recordPairingContact]. */
    fun recordPairingContact(signerPubkeyHex: String) {
        registry.recordPairingContact(signerPubkeyHex)
    }

    /**
     * One-shot connection probe. Returns the same outcome family as
     * [withClient] so callers have a single typed-error surface.
     */
    suspend fun testConnection(pairing: Pairing): HeartwoodOutcome<String> =
        registry.testConnection(pairing)

    /** Reconnects the signer for [pairing] through the registry. */
    suspend fun reconnect(pairing: Pairing): HeartwoodOutcome<String> =
        registry.reconnect(pairing)

    /**
     * Silent call with optional cacheable-read short-circuit.
     *
     * The operation receives a [HeartwoodClient] from the registry.
     */
    suspend fun trySilent(
        pairing: Pairing,
        cacheable: CacheableDecrypt? = null,
        priority: HeartwoodRequestPriority = HeartwoodRequestPriority.INTERACTIVE,
        cacheableSign: CacheableSign? = null,
        operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
    ): HeartwoodOutcome<String> = registry.trySilent(
        pairing, cacheable, priority, cacheableSign, operation,
    )

    /**
     * Runs [operation] against the registry's client for [pairing], with an
     * optional cacheable decrypt.
     */
    suspend fun withClient(
        pairing: Pairing,
        cacheable: CacheableDecrypt? = null,
        priority: HeartwoodRequestPriority = HeartwoodRequestPriority.INTERACTIVE,
        operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
    ): HeartwoodOutcome<String> = registry.withClient(
        pairing, cacheable, priority, operation,
    )

    /** Drop the client for [signerPubkeyHex]. */
    suspend fun shutdown(signerPubkeyHex: String) {
        registry.shutdown(signerPubkeyHex)
    }

    /** Closes every open client. */
    suspend fun shutdownAll() {
        registry.shutdownAll()
    }
}
