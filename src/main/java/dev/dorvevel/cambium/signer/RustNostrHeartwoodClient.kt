/*
 * Implements the HeartwoodClient operations over a rust-nostr NostrConnect session, with a side
 * channel for requests that the session does not carry. The connect method builds the session,
 * asks it for the signer's public key, and only then stores the session, the pubkey, the parsed
 * transport and the client keys. The signing and encryption calls run through withSession, which
 * turns SDK and input exceptions into HeartwoodResult failures. The ping and switchRelays calls
 * run through rawRpc, which opens a short-lived Client on the transport's relays and needs both a
 * stored session and a parsed transport.
 */
package dev.dorvevel.cambium.signer

import android.util.Log
import dev.dorvevel.cambium.nip55.normaliseUnsignedEvent
import dev.dorvevel.cambium.pairing.BunkerUri
import dev.dorvevel.cambium.pairing.BunkerUriParser
import dev.dorvevel.cambium.pairing.BunkerUriResult
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rust.nostr.sdk.Client
import rust.nostr.sdk.ClientMessage
import rust.nostr.sdk.Event
import rust.nostr.sdk.Filter
import rust.nostr.sdk.HandleNotification
import rust.nostr.sdk.Keys
import rust.nostr.sdk.Kind
import rust.nostr.sdk.NostrConnect
import rust.nostr.sdk.NostrConnectUri
import rust.nostr.sdk.NostrSdkException
import rust.nostr.sdk.NostrSigner
import rust.nostr.sdk.PublicKey
import rust.nostr.sdk.RelayMessage
import rust.nostr.sdk.RelayOptions
import rust.nostr.sdk.RelayUrl
import rust.nostr.sdk.SecretKey
import rust.nostr.sdk.Timestamp
import rust.nostr.sdk.UnsignedEvent

/**
 * [HeartwoodClient] backed by a rust-nostr [NostrConnect] session.
 *
 * Every call runs on the IO dispatcher, is not cancelled along with its caller, and the session
 * is bounded by a call timeout. The bunker URI is also parsed into a transport so that
 * non-signing requests (ping, switch_relays) can be sent to the signer directly.
 */
class RustNostrHeartwoodClient(
    private val parseTransport: (String) -> BunkerUri?,
) : HeartwoodClient {

    /**
     * Any parse result other than Valid yields null here; connect still succeeds, but rawRpc then
     * returns null, so ping reports Timeout and switchRelays reports Unavailable.
     */
    constructor() : this({ input -> (BunkerUriParser.parse(input) as? BunkerUriResult.Valid)?.uri })

    /**
     * A null value here means not connected for withSession, rawRpc and signEvent; it is set only
     * after the handshake's getPublicKey call returns.
     */
    private var session: NostrConnect? = null
    private var signerPubkeyHex: String? = null
    /**
     * Set in the same step as transportKeys, and rawRpc needs both to be non-null.
     */
    private var transport: BunkerUri? = null
    private var transportKeys: Keys? = null

    override suspend fun connect(bunkerUri: String, clientSecretKeyHex: String): HeartwoodResult<String> {
        return try {
            // NonCancellable: the connect handshake runs to completion even if the caller is cancelled.
            val signer = withContext(NonCancellable + Dispatchers.IO) {
                val uri = NostrConnectUri.parse(bunkerUri)
                val keys = Keys(SecretKey.parse(clientSecretKeyHex))
                // CALL_TIMEOUT bounds the calls this session makes, which is where the
                // TimeoutCancellationException handled below can come from.
                val nostrConnect = NostrConnect(uri, keys, CALL_TIMEOUT, RelayOptions())
                // One live signer session at a time: close a prior one before replacing it.
                session?.close()
                // If the new handshake then fails, no session remains. The old transport and
                // transportKeys are left in place, but rawRpc also needs a session, so they go
                // unused until the next successful connect.
                session = null
                signerPubkeyHex = null
                try {
                    // The fields are assigned only after this call returns. On any exception the
                    // new session is closed and the error is rethrown to the outer catches.
                    nostrConnect.getPublicKey().toHex().also { pubkey ->
                        session = nostrConnect
                        signerPubkeyHex = pubkey
                        transport = parseTransport(bunkerUri)
                        transportKeys = keys
                    }
                } catch (error: Exception) {
                    nostrConnect.close()
                    throw error
                }
            }
            HeartwoodResult.Success(signer)
        } catch (error: TimeoutCancellationException) {
            HeartwoodResult.Failure(HeartwoodError.Timeout)
        } catch (error: NostrSdkException) {
            Log.w(TAG, "rust-nostr call failed", error)
            HeartwoodResult.Failure(heartwoodErrorForSdkMessage(error.message ?: "rust-nostr error"))
        } catch (error: IllegalArgumentException) {
            Log.w(TAG, "rust-nostr rejected input", error)
            HeartwoodResult.Failure(HeartwoodError.InvalidInput(error.message ?: "invalid input"))
        }
    }

    override suspend fun getPublicKey(): HeartwoodResult<String> =
        withSession { it.getPublicKey().toHex() }

    /**
     * The reply counts only when "error" is absent or JSON null and "result" is the string pong.
     * For example, {"result":"pong","error":null} gives Success, while
     * {"result":"pong","error":"denied"} gives a Protocol failure.
     */
    override suspend fun ping(): HeartwoodResult<String> {
        // A null reply covers three cases: not connected, any failure in rawRpc, and no answer
        // within 8 s. All three are reported as Timeout.
        val reply = rawRpc("ping", PING_TIMEOUT_MS)
            ?: return HeartwoodResult.Failure(HeartwoodError.Timeout)
        val result = (reply["result"] as? JsonPrimitive)?.content
        val ok = (reply["error"] == null || reply["error"] == JsonNull) && result == "pong"
        return if (ok) HeartwoodResult.Success("pong")
        else HeartwoodResult.Failure(HeartwoodError.Protocol("Signer declined connection check"))
    }

    override suspend fun switchRelays(): RelaySwitchResult {
        val reply = rawRpc("switch_relays", RELAY_SWITCH_TIMEOUT_MS) ?: return RelaySwitchResult.Unavailable
        // No reply is Unavailable; RelaySwitch reads a reply that came.
        return RelaySwitch.parse(reply)
    }

    /**
     * One non-signing request/response round trip with the signer over the connection's own
     * relays, outside the rust-nostr session. The response listener and subscription are set up
     * before the request is sent. Returns null when not connected, on any failure, or when no
     * response arrives within [timeoutMs].
     */
    private suspend fun rawRpc(method: String, timeoutMs: Long): JsonObject? {
        val info = transport ?: return null
        val keys = transportKeys ?: return null
        session ?: return null
        return withContext(NonCancellable + Dispatchers.IO) {
            // Any exception, including a bad relay URL or pubkey, makes the whole call return
            // null.
            runCatching {
                coroutineScope {
                    val client = Client(NostrSigner.keys(keys))
                    var notificationJob: Job? = null
                    try {
                        client.automaticAuthentication(true)
                        // At most RelaySwitch.MAX_RELAYS relays are used, taken in their listed
                        // order.
                        val relayUrls = info.relays.take(RelaySwitch.MAX_RELAYS).map { RelayUrl.parse(it) }
                        relayUrls.forEach { client.addRelay(it) }
                        client.connect()
                        // The connection wait and the later response wait each use timeoutMs, so
                        // one call can take about twice that long.
                        client.waitForConnection(timeoutMs.milliseconds)

                        val signer = PublicKey.parse(info.signerPubkeyHex)
                        // A fresh random id lets openResponse accept only the reply to this
                        // request.
                        val requestId = UUID.randomUUID().toString()
                        val response = CompletableDeferred<JsonObject>()
                        // UNDISPATCHED starts the listener at once on this thread, up to its first
                        // suspension, so handleNotifications is registered before the subscription
                        // and the request go out.
                        notificationJob = launch(start = CoroutineStart.UNDISPATCHED) {
                            runCatching {
                                client.handleNotifications(object : HandleNotification {
                                    override suspend fun handle(
                                        relayUrl: RelayUrl,
                                        subscriptionId: String,
                                        event: Event,
                                    ) {
                                        // Once the first matching reply has completed the
                                        // deferred, later events are ignored.
                                        if (response.isCompleted) return
                                        // An event that fails to open is dropped here rather than
                                        // ending the listener.
                                        runCatching {
                                            Nip46Envelope.openResponse(
                                                event, keys, info.signerPubkeyHex, requestId,
                                            )?.let { response.complete(it) }
                                        }
                                    }

                                    override suspend fun handleMsg(relayUrl: RelayUrl, msg: RelayMessage) = Unit
                                })
                            }
                        }
                        // The filter accepts events stamped up to 30 s before now. For example,
                        // currentTimeMillis 100_000_500 gives 100_000 - 30 = 99_970.
                        val since = Timestamp.fromSecs((System.currentTimeMillis() / 1000 - 30).toULong())
                        // The filter matches events of this kind that are authored by the signer
                        // and tagged with the client's own key.
                        client.subscribe(
                            Filter().kind(Kind(24133u)).author(signer)
                                .pubkey(keys.publicKey()).since(since),
                            null,
                        )
                        val event = Nip46Envelope.request(keys, signer, requestId, method)
                        client.sendMsgTo(relayUrls, ClientMessage.event(event))
                        // This value is the result of coroutineScope. It is null when no reply
                        // arrives within timeoutMs.
                        withTimeoutOrNull(timeoutMs) { response.await() }
                    } finally {
                        // The client is shut down before the listener job is joined, and close
                        // runs last. Because coroutineScope also waits for its children, the
                        // listener must end before the call can return.
                        client.shutdown()
                        notificationJob?.join()
                        client.close()
                    }
                }
            }.getOrNull()
        }
    }

    /**
     * The result is the signed event as JSON.
     */
    override suspend fun signEvent(eventJson: String): HeartwoodResult<String> {
        // The unsigned event's pubkey and timestamp are defaulted from the connected signer and
        // the current time. Without a connected signer there is no pubkey to default to.
        val signerPubkey = signerPubkeyHex ?: return HeartwoodResult.Failure(HeartwoodError.NotConnected)
        return withSession { nostrConnect ->
            val unsigned = UnsignedEvent.fromJson(
                normaliseUnsignedEvent(eventJson, signerPubkey, System.currentTimeMillis() / 1000),
            )
            nostrConnect.signEvent(unsigned).asJson()
        }
    }

    /**
     * The pubkey is parsed inside withSession, so its exceptions get the same mapping as the call
     * itself. The same holds for the three methods below.
     */
    override suspend fun nip04Encrypt(pubkeyHex: String, content: String): HeartwoodResult<String> =
        withSession { it.nip04Encrypt(PublicKey.parse(pubkeyHex), content) }

    override suspend fun nip04Decrypt(pubkeyHex: String, content: String): HeartwoodResult<String> =
        withSession { it.nip04Decrypt(PublicKey.parse(pubkeyHex), content) }

    override suspend fun nip44Encrypt(pubkeyHex: String, content: String): HeartwoodResult<String> =
        withSession { it.nip44Encrypt(PublicKey.parse(pubkeyHex), content) }

    override suspend fun nip44Decrypt(pubkeyHex: String, content: String): HeartwoodResult<String> =
        withSession { it.nip44Decrypt(PublicKey.parse(pubkeyHex), content) }

    /**
     * This method is not suspending and runs on the caller's thread. Clearing all four fields
     * makes later session calls return NotConnected and makes rawRpc return null.
     */
    override fun disconnect() {
        session?.close()
        session = null
        signerPubkeyHex = null
        transport = null
        transportKeys = null
    }

    private suspend fun withSession(
        block: suspend (NostrConnect) -> String,
    ): HeartwoodResult<String> {
        // The session is read once, so the block keeps using this instance even if disconnect or
        // connect replaces the field while the call is running.
        val nostrConnect = session ?: return HeartwoodResult.Failure(HeartwoodError.NotConnected)
        return try {
            // NonCancellable: a call that has started finishes even if the caller is cancelled.
            val result = withContext(NonCancellable + Dispatchers.IO) { block(nostrConnect) }
            HeartwoodResult.Success(result)
        } catch (error: TimeoutCancellationException) {
            HeartwoodResult.Failure(HeartwoodError.Timeout)
        } catch (error: NostrSdkException) {
            // Map the SDK's message onto a specific HeartwoodError.
            Log.w(TAG, "rust-nostr call failed", error)
            HeartwoodResult.Failure(heartwoodErrorForSdkMessage(error.message ?: "rust-nostr error"))
        } catch (error: IllegalArgumentException) {
            Log.w(TAG, "rust-nostr rejected input", error)
            HeartwoodResult.Failure(HeartwoodError.InvalidInput(error.message ?: "invalid input"))
        }
    }

    private companion object {
        private const val TAG = "HeartwoodSession"
        /**
         * This value serves as both the relay connection wait and the reply wait in rawRpc.
         */
        private const val PING_TIMEOUT_MS = 8_000L
        private const val RELAY_SWITCH_TIMEOUT_MS = 3_000L

        /**
         * This is passed to each NostrConnect built in connect.
         */
        private val CALL_TIMEOUT: Duration = 20.seconds
    }
}
