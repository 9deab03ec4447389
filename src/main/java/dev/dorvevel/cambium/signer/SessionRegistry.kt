/*
 * Routes every signer call for a pairing through that signer's Session. The public entry points
 * pick a session, submit counts and queues a Call, and the caller suspends until the call's
 * deferred is completed. Each Session holds the connected client, two bounded result caches,
 * per-key sign mutexes and a refusal cut-off. It publishes its status into the shared health map,
 * keyed by signer key. Sessions are created on first use and live until shutdown removes them and
 * queues a Shutdown message behind the pending calls.
 */
package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.pairing.Pairing
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * One [Session] per signer pubkey. Each session owns one [HeartwoodClient] and a single worker
 * thread whose only consumer, [SessionMessageLoop], answers the queued calls one at a time in
 * priority order.
 */
class SessionRegistry(
    private val clientFactory: () -> HeartwoodClient,
    private val log: (String) -> Unit,
    private val relayUpdateHandler: (Pairing, List<String>) -> Boolean,
) {
    /**
     * Keyed by signer pubkey. Entries are added only by sessionFor and removed only by shutdown.
     */
    private val sessions = ConcurrentHashMap<String, Session>()
    /**
     * One counter serves all sessions, so every Call and Shutdown gets a distinct, growing
     * sequence number.
     */
    private val sequence = AtomicLong()
    /**
     * Holds health per signer key. A signer with no entry yet starts from a default
     * ConnectionHealth on its first update.
     */
    private val mutableHealth = MutableStateFlow<Map<String, ConnectionHealth>>(emptyMap())

    val health: StateFlow<Map<String, ConnectionHealth>> = mutableHealth

    sealed class Message {
        abstract val priorityRank: Int
        abstract val sequence: Long

        class Call(
            val pairing: Pairing,
            val priority: HeartwoodRequestPriority,
            val operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
            val cacheable: CacheableDecrypt?,
            val cacheableSign: CacheableSign?,
            val requestedStatus: ConnectionStatus?,
            override val sequence: Long,
        ) : Message() {
            override val priorityRank: Int get() = priority.rank
            val deferred = CompletableDeferred<CompletedCall>()
            val waiterActive = AtomicBoolean(true)

            /** False once the waiter has given up: the call is then never run. */
            fun tryStart(): Boolean = waiterActive.get()
        }

        /** Ranks after every call, so the calls queued before it are still answered. */
        class Shutdown(override val sequence: Long) : Message() {
            override val priorityRank: Int get() = Int.MAX_VALUE
            val deferred = CompletableDeferred<Unit>()
        }
    }

    /**
     * leaderCompletedWaiter decides how submit reports the result: true becomes
     * HeartwoodOutcome.Cached and false becomes Fresh.
     */
    data class CompletedCall(
        val result: HeartwoodResult<String>,
        val leaderCompletedWaiter: Boolean,
    )

    inner class Session(private val signerPubkeyHex: String) {
        /**
         * PriorityBlockingQueue is unbounded. MAX_QUEUE_DEPTH here is only its initial capacity;
         * the limit itself is kept through queueDepth in submit.
         */
        val inbox = PriorityBlockingQueue(
            MAX_QUEUE_DEPTH,
            MessagePriorityThenSequenceComparator(MessagePriorityComparator()),
        )
        /**
         * submit counts a call in before queuing it and turns away any call that would push the
         * count past MAX_QUEUE_DEPTH.
         */
        val queueDepth = AtomicInteger()
        val workerDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val workerScope = CoroutineScope(SupervisorJob() + workerDispatcher)
        /**
         * Null until a connect succeeds. discardClient sets it back to null so that the next
         * deliver connects afresh.
         */
        private var client: HeartwoodClient? = null
        private val decryptCache = boundedCache<CacheableDecrypt>()
        private val signCache = boundedCache<CacheableSign>()
        private val signLocks = ConcurrentHashMap<CacheableSign, Mutex>()
        @Volatile private var authCircuitOpenUntilMillis = 0L

        init {
            workerScope.launch { SessionMessageLoop(this@Session)(this) }
        }

        suspend fun deliver(
            pairing: Pairing,
            priority: HeartwoodRequestPriority,
            operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
            requestedStatus: ConnectionStatus?,
            isStillWanted: () -> Boolean,
        ): HeartwoodResult<String> {
            // Health shows the requested status, such as checking or reconnecting, before any
            // connect is tried.
            requestedStatus?.let { status -> updateHealth(signerPubkeyHex) { it.copy(status = status) } }
            // A reconnect always starts from a fresh client.
            if (requestedStatus == ConnectionStatus.RECONNECTING) discardClient()
            // Reuses the kept client. Without one, it connects a new client with the pairing's URI
            // and client secret and keeps it only if the connect succeeds.
            val connected = client ?: clientFactory().let { fresh ->
                val connect = fresh.connect(pairing.bunkerUri.toUriString(), pairing.clientSecretKeyHex)
                // A failed connect disconnects the new client and returns the failure. This leaves
                // client null, so the next call tries again.
                if (connect is HeartwoodResult.Failure) {
                    fresh.disconnect()
                    return connect
                }
                fresh.also { client = it }
            }
            // The handshake may have outlasted the waiter: keep the client, skip the operation.
            if (!isStillWanted()) return HeartwoodResult.Failure(HeartwoodError.Timeout)
            val result = operation(connected)
            // Only successes change health here: status CONNECTED, contact time now and no error
            // category. Failures are left to recordFailure.
            if (result is HeartwoodResult.Success) {
                updateHealth(signerPubkeyHex) {
                    it.copy(
                        status = ConnectionStatus.CONNECTED,
                        lastSuccessfulContactMillis = SessionClock(),
                        errorCategory = null,
                    )
                }
            }
            return result
        }

        fun recordFailure(error: HeartwoodError) {
            val category = error.safeCategory()
            log("signer call failed: $category")
            updateHealth(signerPubkeyHex) {
                it.copy(status = ConnectionStatus.UNAVAILABLE, errorCategory = category)
            }
            // A refusal opens the circuit for AUTH_CIRCUIT_MILLIS. For example, a refusal at clock
            // 1000 keeps silent calls below interactive priority away until 31000.
            if (category == ConnectionFailure.REFUSED) {
                authCircuitOpenUntilMillis = SessionClock() + AUTH_CIRCUIT_MILLIS
            }
            // A dropped channel is rebuilt by the next call.
            if (error == HeartwoodError.NotConnected) discardClient()
        }

        /**
         * Used when a reconnect starts and after NotConnected. With no client it does nothing.
         */
        fun discardClient() {
            client?.disconnect()
            client = null
        }

        /**
         * Locked even for reads, because get on an access-ordered LinkedHashMap reorders its
         * entries. The decrypt cache is looked up first; on a miss there, or with no decrypt key,
         * the sign cache is tried.
         */
        fun cachedResult(
            cacheable: CacheableDecrypt?,
            cacheableSign: CacheableSign?,
        ): HeartwoodResult<String>? = synchronized(this) {
            cacheable?.let { decryptCache[it] } ?: cacheableSign?.let { signCache[it] }
        }

        /** Keeps successes, and decrypt failures that would fail the same way again. */
        fun recordCacheOutcome(
            cacheable: CacheableDecrypt?,
            cacheableSign: CacheableSign?,
            outcome: HeartwoodResult<String>,
        ) = synchronized(this) {
            // Sign failures are never kept, and a decrypt failure is kept only when
            // isDeterministicDecryptFailure accepts its error. A success is kept under every key
            // given.
            val keep = outcome is HeartwoodResult.Success ||
                (outcome is HeartwoodResult.Failure && cacheable != null &&
                    isDeterministicDecryptFailure(outcome.error))
            if (!keep) return@synchronized
            cacheable?.let { decryptCache[it] = outcome }
            if (outcome is HeartwoodResult.Success) cacheableSign?.let { signCache[it] = outcome }
        }

        /**
         * Kotlin's getOrPut on a ConcurrentMap stores only the first Mutex for a key, so all
         * callers with equal sign keys share one lock.
         */
        fun signLockFor(cacheableSign: CacheableSign): Mutex = signLocks.getOrPut(cacheableSign) { Mutex() }

        /** A recent refusal stops silent traffic below interactive priority for a while. */
        fun isAuthCircuitOpen(priority: HeartwoodRequestPriority): Boolean =
            priority != HeartwoodRequestPriority.INTERACTIVE && SessionClock() < authCircuitOpenUntilMillis

        suspend fun trySilentUncoalesced(
            pairing: Pairing,
            cacheable: CacheableDecrypt?,
            priority: HeartwoodRequestPriority,
            cacheableSign: CacheableSign?,
            operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
        ): HeartwoodOutcome<String> = submit(this, pairing, priority, operation, cacheable, cacheableSign)
    }

    /**
     * Access order (the true flag) plus removeEldestEntry gives an LRU cache. Once a put brings
     * the size to 129, the least recently used entry is dropped, leaving 128.
     */
    private fun <K> boundedCache() = object : LinkedHashMap<K, HeartwoodResult<String>>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, HeartwoodResult<String>>?) =
            size > MAX_CACHE_ENTRIES
    }

    private fun updateHealth(signerPubkeyHex: String, change: (ConnectionHealth) -> ConnectionHealth) {
        // update may run change more than once when writers race, so change must only compute a
        // copy.
        mutableHealth.update { all -> all + (signerPubkeyHex to change(all[signerPubkeyHex] ?: ConnectionHealth())) }
    }

    /**
     * computeIfAbsent builds at most one Session per key, and building one starts its thread and
     * message loop.
     */
    private fun sessionFor(pairing: Pairing): Session =
        sessions.computeIfAbsent(pairing.signerPubkeyHex) { Session(it) }

    private suspend fun submit(
        session: Session,
        pairing: Pairing,
        priority: HeartwoodRequestPriority,
        operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
        cacheable: CacheableDecrypt? = null,
        cacheableSign: CacheableSign? = null,
        requestedStatus: ConnectionStatus? = null,
    ): HeartwoodOutcome<String> {
        // The count is incremented before the check so that two concurrent submits cannot both
        // take the last slot. With 16 calls counted, the 17th sees 17, backs out its increment and
        // gets Busy without being queued.
        if (session.queueDepth.incrementAndGet() > MAX_QUEUE_DEPTH) {
            session.queueDepth.decrementAndGet()
            return HeartwoodOutcome.Fresh(HeartwoodResult.Failure(HeartwoodError.Busy))
        }
        val call = Message.Call(
            pairing, priority, operation, cacheable, cacheableSign, requestedStatus,
            sequence.incrementAndGet(),
        )
        session.inbox.put(call)
        val completed = try {
            // The finally block below runs on a normal return, an exception or a cancellation
            // alike.
            coroutineScope { SubmitAwaitBlock(call.deferred)(this) }
        } finally {
            // A waiter that left before its answer: the loop will not start the call.
            if (!call.deferred.isCompleted) call.waiterActive.set(false)
        }
        return if (completed.leaderCompletedWaiter) {
            HeartwoodOutcome.Cached(completed.result)
        } else {
            HeartwoodOutcome.Fresh(completed.result)
        }
    }

    fun recordPairingContact(signerPubkeyHex: String) {
        updateHealth(signerPubkeyHex) {
            // A new pairing starts without the relay update of an earlier one.
            it.copy(
                status = ConnectionStatus.CONNECTED, lastSuccessfulContactMillis = SessionClock(), errorCategory = null,
                relayUpdate = RelayUpdateStatus.UNCHECKED,
            )
        }
    }

    /**
     * Sends a ping at interactive priority; deliver shows CHECKING before it connects.
     */
    suspend fun testConnection(pairing: Pairing): HeartwoodOutcome<String> = submit(
        sessionFor(pairing), pairing, HeartwoodRequestPriority.INTERACTIVE, { it.ping() },
        requestedStatus = ConnectionStatus.CHECKING,
    )

    /**
     * RECONNECTING makes deliver drop the kept client first, so this always reconnects. The caller
     * gets the getPublicKey result whatever the relay step gives.
     */
    suspend fun reconnect(pairing: Pairing): HeartwoodOutcome<String> = submit(
        sessionFor(pairing), pairing, HeartwoodRequestPriority.INTERACTIVE,
        operation = { client ->
            client.getPublicKey().also { result ->
                if (result is HeartwoodResult.Success) {
                    // Runs only after getPublicKey succeeds. Updated relays count as UPDATED only
                    // when relayUpdateHandler stores them; a false return is shown as UNAVAILABLE.
                    val status = when (val switch = client.switchRelays()) {
                        is RelaySwitchResult.Updated ->
                            if (relayUpdateHandler(pairing, switch.relays)) RelayUpdateStatus.UPDATED
                            else RelayUpdateStatus.UNAVAILABLE
                        RelaySwitchResult.Unchanged -> RelayUpdateStatus.UNCHANGED
                        RelaySwitchResult.Unsupported -> RelayUpdateStatus.UNSUPPORTED
                        RelaySwitchResult.Unavailable -> RelayUpdateStatus.UNAVAILABLE
                        RelaySwitchResult.Invalid -> RelayUpdateStatus.INVALID_RESPONSE
                    }
                    updateHealth(pairing.signerPubkeyHex) { it.copy(relayUpdate = status) }
                }
            }
        },
        requestedStatus = ConnectionStatus.RECONNECTING,
    )

    suspend fun trySilent(
        pairing: Pairing,
        cacheable: CacheableDecrypt?,
        priority: HeartwoodRequestPriority,
        cacheableSign: CacheableSign?,
        operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
    ): HeartwoodOutcome<String> {
        val session = sessionFor(pairing)
        // There are three routes. Calls with a sign key go through TrySilentBlock, calls that meet
        // an open refusal circuit are never queued, and the rest are submitted directly.
        val outcome = if (cacheableSign != null) {
            coroutineScope { TrySilentBlock(session, cacheableSign, cacheable, priority, pairing, operation)(this) }
        } else if (session.isAuthCircuitOpen(priority)) {
            null
        } else {
            session.trySilentUncoalesced(pairing, cacheable, priority, null, operation)
        }
        // A null from either route becomes this refusal failure, reported as Fresh.
        return outcome ?: HeartwoodOutcome.Fresh(
            HeartwoodResult.Failure(HeartwoodError.Protocol("refused: the signer recently denied this client")),
        )
    }

    /**
     * Passes no sign key and no requested status, so the call takes no sign lock and changes no
     * health before it runs.
     */
    suspend fun withClient(
        pairing: Pairing,
        cacheable: CacheableDecrypt?,
        priority: HeartwoodRequestPriority,
        operation: suspend (HeartwoodClient) -> HeartwoodResult<String>,
    ): HeartwoodOutcome<String> = submit(sessionFor(pairing), pairing, priority, operation, cacheable)

    suspend fun shutdown(signerPubkeyHex: String) {
        // The session is removed first, so a call that arrives meanwhile builds a new Session
        // instead of queuing behind the Shutdown.
        val session = sessions.remove(signerPubkeyHex) ?: return
        val message = Message.Shutdown(sequence.incrementAndGet())
        val queued = session.inbox.offer(message)
        coroutineScope { ShutdownBlock(queued, message.deferred, session)(this) }
    }

    suspend fun shutdownAll() {
        // Copies the keys first, because shutdown removes entries from the map being walked.
        // Sessions shut down one after another.
        sessions.keys.toList().forEach { shutdown(it) }
    }

    private companion object {
        const val MAX_QUEUE_DEPTH = 16
        /**
         * Applies to each cache of each session, so one session holds up to 256 cached results.
         */
        const val MAX_CACHE_ENTRIES = 128
        const val AUTH_CIRCUIT_MILLIS = 30_000L
    }
}
