// Stand-in for the remote signer (a "Heartwood" board): no package serves one. It holds a key and
// answers NIP-46 requests (kind 24133, NIP-44) on a relay, computing every result with rust-nostr.
// The relay itself is rust-nostr's LocalRelay on 127.0.0.1.
package dev.dorvevel.cambium.stubs

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import rust.nostr.sdk.Client
import rust.nostr.sdk.Event
import rust.nostr.sdk.EventBuilder
import rust.nostr.sdk.Filter
import rust.nostr.sdk.HandleNotification
import rust.nostr.sdk.Keys
import rust.nostr.sdk.Kind
import rust.nostr.sdk.LocalRelay
import rust.nostr.sdk.Nip44Version
import rust.nostr.sdk.NostrSigner
import rust.nostr.sdk.PublicKey
import rust.nostr.sdk.RelayBuilder
import rust.nostr.sdk.RelayMessage
import rust.nostr.sdk.RelayUrl
import rust.nostr.sdk.Tag
import rust.nostr.sdk.UnsignedEvent
import rust.nostr.sdk.nip04Decrypt
import rust.nostr.sdk.nip04Encrypt
import rust.nostr.sdk.nip44Decrypt
import rust.nostr.sdk.nip44Encrypt

/** rust-nostr's own relay on 127.0.0.1; [port] is the one it chose. */
class StandInRelay {
    val relay = LocalRelay(RelayBuilder().addr("127.0.0.1")).also { runBlocking { it.run() } }
    val url: RelayUrl = runBlocking { relay.url() }
    val port: String = url.toString().substringAfterLast(':').trimEnd('/')
    val localhostUrl = "ws://localhost:$port"

    fun stop() {
        relay.shutdown()
        relay.close()
    }
}

class StandInSigner(
    private val relay: StandInRelay,
    val keys: Keys = Keys.generate(),
    val secret: String? = UUID.randomUUID().toString().take(8),
) {
    /** Methods answered with an "unauthorized" error. */
    val refused: MutableSet<String> = mutableSetOf()

    /** What switch_relays answers: a relay list, or null for "unchanged". */
    @Volatile var switchRelaysTo: List<String>? = null

    /** Every request seen, as "method" strings. */
    val requests = CopyOnWriteArrayList<String>()

    private val client = Client(NostrSigner.keys(keys))
    private var job: Job? = null

    val pubkeyHex: String get() = keys.publicKey().toHex()

    val bunkerUri: String
        get() = "bunker://$pubkeyHex?relay=${relay.localhostUrl}" + (secret?.let { "&secret=$it" } ?: "")

    fun start(): StandInSigner = apply {
        runBlocking {
            client.addRelay(relay.url)
            client.connect()
            client.waitForConnection(5.seconds)
            client.subscribe(Filter().kind(Kind(24133u)).pubkey(keys.publicKey()), null)
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            client.handleNotifications(object : HandleNotification {
                override suspend fun handleMsg(relayUrl: RelayUrl, msg: RelayMessage) = Unit
                override suspend fun handle(relayUrl: RelayUrl, subscriptionId: String, event: Event) {
                    runCatching { answer(event) }.onFailure { it.printStackTrace() }
                }
            })
        }
    }

    private suspend fun answer(event: Event) {
        val sender = event.author()
        val plain = runCatching { nip44Decrypt(keys.secretKey(), sender, event.content()) }
            .getOrElse { nip04Decrypt(keys.secretKey(), sender, event.content()) }
        val request = Json.parseToJsonElement(plain).jsonObject
        val id = request.getValue("id").jsonPrimitive.content
        val method = request.getValue("method").jsonPrimitive.content
        val params = (request["params"] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
        requests += method
        val (result, error) = runCatching { result(method, params) }.getOrElse { null to (it.message ?: "error") }
        val reply = buildJsonObject {
            put("id", id)
            put("result", result ?: "")
            error?.let { put("error", it) }
        }.toString()
        // The reply is always NIP-44 encrypted, even to a request that could only be read as
        // NIP-04.
        val content = nip44Encrypt(keys.secretKey(), sender, reply, Nip44Version.V2)
        client.sendEvent(
            EventBuilder(Kind(24133u), content).tags(listOf(Tag.publicKey(sender))).signWithKeys(keys),
        )
    }

    /**
     * Every request is answered whether or not its sender has connected first, and the permissions
     * a connect asks for are ignored: only the secret is checked.
     */
    private fun result(method: String, params: List<String>): Pair<String?, String?> {
        if (method in refused) return null to "unauthorized"
        fun peer() = PublicKey.parse(params[0])
        return when (method) {
            "connect" -> if (secret == null || params.getOrNull(1) == secret) "ack" to null else null to "invalid secret"
            "get_public_key" -> pubkeyHex to null
            "sign_event" -> UnsignedEvent.fromJson(params[0]).signWithKeys(keys).asJson() to null
            "nip04_encrypt" -> nip04Encrypt(keys.secretKey(), peer(), params[1]) to null
            "nip04_decrypt" -> nip04Decrypt(keys.secretKey(), peer(), params[1]) to null
            "nip44_encrypt" -> nip44Encrypt(keys.secretKey(), peer(), params[1], Nip44Version.V2) to null
            "nip44_decrypt" -> nip44Decrypt(keys.secretKey(), peer(), params[1]) to null
            "ping" -> "pong" to null
            "switch_relays" -> (switchRelaysTo?.let { list -> JsonArray(list.map(::JsonPrimitive)).toString() } ?: "null") to null
            else -> null to "unsupported method $method"
        }
    }

    fun stop() {
        runBlocking { client.shutdown() }
        job?.cancel()
        client.close()
    }
}
