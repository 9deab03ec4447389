// Stand-in for a board's unlock side (the board, or the desktop tool that enrols it): no package does it. It makes
// and prints an invite, answers the phone's reply with a hand-off sealed (NIP-44, from a fresh ephemeral key) to
// the phone's enrolment key, prints the words and check code it derives, and records the phone's confirmation.
// Later it asks to be unlocked and reports unlocked only when the secret it gets back is the one it handed off.
// Everything goes through the stand-in relay with rust-nostr.
package dev.dorvevel.cambium.stubs

import dev.dorvevel.cambium.toHex
import dev.dorvevel.cambium.unlock.EnrolCheck
import dev.dorvevel.cambium.unlock.HandOffEnvelope
import dev.dorvevel.cambium.unlock.UnlockKinds
import java.net.URLEncoder
import java.security.SecureRandom
import kotlin.random.Random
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
import kotlinx.serialization.json.put
import rust.nostr.sdk.Client
import rust.nostr.sdk.Event
import rust.nostr.sdk.EventBuilder
import rust.nostr.sdk.Filter
import rust.nostr.sdk.HandleNotification
import rust.nostr.sdk.Keys
import rust.nostr.sdk.Kind
import rust.nostr.sdk.Nip44Version
import rust.nostr.sdk.NostrSigner
import rust.nostr.sdk.PublicKey
import rust.nostr.sdk.RelayMessage
import rust.nostr.sdk.RelayUrl
import rust.nostr.sdk.Tag
import rust.nostr.sdk.nip44Decrypt
import rust.nostr.sdk.nip44Encrypt

class StandInBoard(private val relay: StandInRelay, expiresInSecs: Long = 600) {
    val keys: Keys = Keys.generate()
    private val rendezvous = randomHex(16)
    val slotId = Random.nextLong(0, 0x1_0000_0000)
    val slotSecretHex = randomHex(32)

    /** The invite, as the text of the QR code the board shows. */
    val inviteUri = "unlock-invite://$rendezvous?exp=${System.currentTimeMillis() / 1000 + expiresInSecs}" +
        "&relay=${URLEncoder.encode(relay.localhostUrl, "UTF-8")}"

    /** The next hand-off goes out with its sealed payload altered. */
    @Volatile var tamperNext = false
    @Volatile var enrolmentKey: PublicKey? = null
    @Volatile var handOffs = 0
    @Volatile var words: String? = null
    @Volatile var checkCode: String? = null
    @Volatile var confirmed = false
    @Volatile var answers = 0
    @Volatile var unlocked = false

    // The key of the last unlock request: the phone seals its answer to it.
    @Volatile private var requestKeys: Keys? = null

    private val client = Client(NostrSigner.keys(keys))
    private var job: Job? = null

    fun start(): StandInBoard = apply {
        runBlocking {
            client.addRelay(relay.url)
            client.connect()
            client.waitForConnection(5.seconds)
            client.subscribe(Filter().kinds(listOf(Kind(UnlockKinds.REPLY), Kind(UnlockKinds.CONFIRMED), Kind(UnlockKinds.ANSWER))), null)
        }
        job = CoroutineScope(Dispatchers.IO).launch {
            client.handleNotifications(object : HandleNotification {
                override suspend fun handleMsg(relayUrl: RelayUrl, msg: RelayMessage) = Unit
                override suspend fun handle(relayUrl: RelayUrl, subscriptionId: String, event: Event) {
                    runCatching { handle(event) }.onFailure { it.printStackTrace() }
                }
            })
        }
        println("Stand-in board invite (the text of its QR code): $inviteUri")
    }

    private suspend fun handle(event: Event) {
        when (event.kind().asU16()) {
            UnlockKinds.REPLY -> if (event.tags().toVec().any { it.asVec() == listOf("h", rendezvous) }) {
                enrolmentKey = event.author()
                handOff()
            }
            UnlockKinds.CONFIRMED ->
                if (event.author() == enrolmentKey && event.content() == slotId.toString()) confirmed = true
            UnlockKinds.ANSWER -> {
                val request = requestKeys ?: return
                if (event.author() != enrolmentKey || request.publicKey() !in event.tags().publicKeys()) return
                answers++
                unlocked = nip44Decrypt(request.secretKey(), event.author(), event.content()) == slotSecretHex
                println("Stand-in board: ${if (unlocked) "unlocked" else "still locked"}")
                seal(UnlockKinds.REPORT, buildJsonObject { put("unlocked", unlocked) }.toString())
            }
        }
    }

    /** Asks the enrolled phone, sealed to its enrolment key, to be unlocked; each call is a new request. */
    suspend fun askUnlock(network: String) {
        val request = Keys.generate().also { requestKeys = it }
        seal(UnlockKinds.REQUEST, buildJsonObject { put("key", request.publicKey().toHex()); put("network", network) }.toString())
    }

    private suspend fun seal(kind: UShort, plain: String) {
        val phone = enrolmentKey ?: return
        client.sendEvent(
            EventBuilder(Kind(kind), nip44Encrypt(keys.secretKey(), phone, plain, Nip44Version.V2))
                .tags(listOf(Tag.publicKey(phone)))
                .signWithKeys(keys),
        )
    }

    /** Seals the slot secret to the phone that replied, from a fresh ephemeral key; each call is a new hand-off. */
    suspend fun handOff() {
        val phone = enrolmentKey ?: return
        val ephemeral = Keys.generate()
        val plain = buildJsonObject {
            put("v", 1)
            put("id", slotId)
            put("s", slotSecretHex)
            put("relays", JsonArray(listOf(JsonPrimitive(relay.localhostUrl))))
        }.toString()
        var sealed = nip44Encrypt(ephemeral.secretKey(), phone, plain, Nip44Version.V2)
        if (tamperNext) {
            tamperNext = false
            sealed = sealed.replaceRange(20, 21, if (sealed[20] == 'A') "B" else "A")
        }
        val envelope = HandOffEnvelope(slotId, ephemeral.publicKey().toHex(), sealed)
        words = EnrolCheck.words(phone.toHex(), envelope)
        checkCode = EnrolCheck.code(phone.toHex(), envelope)
        println("Stand-in board: words \"$words\", check code $checkCode")
        client.sendEvent(
            EventBuilder(Kind(UnlockKinds.HAND_OFF), Json.encodeToString(HandOffEnvelope.serializer(), envelope))
                .tags(listOf(Tag.publicKey(phone)))
                .signWithKeys(keys),
        )
        handOffs++
    }

    fun stop() {
        runBlocking { client.shutdown() }
        job?.cancel()
        client.close()
    }

    private fun randomHex(bytes: Int) = ByteArray(bytes).also(SecureRandom()::nextBytes).toHex()
}
