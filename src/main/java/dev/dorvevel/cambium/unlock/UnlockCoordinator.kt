/*
 * Keeps one relay client subscribed to the unlock requests and reports of every stored enrolment.
 * Each decrypted request becomes a pending UnlockRequest plus a notification, and answers are sent
 * signed with the enrolment's key. sync rebuilds the client when the stored enrolments' keys or
 * relays change, and it must run before answer, which uses the client that sync set up. A mutex
 * serialises sync. Events are handled on the notification loop and update the shared requests flow
 * and the enrolment store.
 */
package dev.dorvevel.cambium.unlock

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import dev.dorvevel.cambium.R
import dev.dorvevel.cambium.UnlockActivity
import dev.dorvevel.cambium.UnlockEnrolActivity
import dev.dorvevel.cambium.toHex
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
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
import rust.nostr.sdk.SecretKey
import rust.nostr.sdk.Tag
import rust.nostr.sdk.nip44Decrypt
import rust.nostr.sdk.nip44Encrypt

/** A board's pending request to be unlocked. */
data class UnlockRequest(
    val eventId: String,
    /** The key the answer is sealed to. */
    val replyPubkeyHex: String,
    val network: String,
    /** Whether [network] is the one the board named in its previous request. */
    val knownNetwork: Boolean,
    /** The board reported that it stayed locked after the answer. */
    val stillLocked: Boolean = false,
)

/**
 * Listens on the enrolled boards' relays for their unlock requests, for as long as the process lives (the app
 * or the keep-alive service), raises a notification for each, and sends the answers.
 */
object UnlockCoordinator {
    /**
     * Keyed by pairing key, so a board has at most one pending request and a newer request
     * replaces it.
     */
    private val mutableRequests = MutableStateFlow<Map<String, UnlockRequest>>(emptyMap())
    private val mutableListening = MutableStateFlow(false)

    /** The pending requests, by the pairing key of their enrolment. */
    val requests: StateFlow<Map<String, UnlockRequest>> = mutableRequests

    /** True while at least one enrolment is listened to; the keep-alive notification says so. */
    val listening: StateFlow<Boolean> = mutableListening

    private const val CHANNEL = "unlock"
    private val json = Json { ignoreUnknownKeys = true }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    private lateinit var context: Context
    private var client: Client? = null
    /**
     * The enrolments the current client was set up for; receive matches events only against these.
     */
    private var listened: List<UnlockEnrolment> = emptyList()

    /** Listens to the stored enrolments: unchanged ones go on as they are, a changed set starts over. */
    suspend fun sync(context: Context) = mutex.withLock {
        this.context = context.applicationContext
        val enrolments = UnlockStore(this.context).enrolments()
        // Only the enrolment secrets and relays, in stored order, are compared. Saving
        // lastHeardMillis or lastNetwork, as receive does, therefore does not restart listening.
        if (client != null && enrolments.map { it.enrolmentSecretKeyHex to it.relays } == listened.map { it.enrolmentSecretKeyHex to it.relays }) {
            return@withLock
        }
        mutableListening.value = false
        // The old client is shut down before the new one is built, so the two never listen at the
        // same time.
        withContext(Dispatchers.IO) { client?.shutdown() }
        client = null
        listened = enrolments
        // A forgotten board's requests go, and their notifications with them.
        val dropped = mutableRequests.value.keys - enrolments.map { it.pairingPubkeyHex }.toSet()
        dropped.forEach { notifications().cancel(it.hashCode()) }
        mutableRequests.update { it - dropped }
        if (enrolments.isEmpty()) return@withLock
        // The connection uses a fresh random key on each sync. Every event sent is signed with an
        // enrolment key instead.
        val client = Client(NostrSigner.keys(Keys.generate()))
        withContext(Dispatchers.IO) {
            // A bad relay URL or a failed connect or subscribe is swallowed here, and the lines
            // after the block still run.
            runCatching {
                enrolments.flatMap { it.relays }.distinct().forEach { client.addRelay(RelayUrl.parse(it)) }
                client.connect()
                client.waitForConnection(5.seconds)
                // One filter covers all enrolments: the request and report kinds, authored by any
                // enrolled board and tagging any enrolment key.
                val filter = Filter().kinds(listOf(Kind(UnlockKinds.REQUEST), Kind(UnlockKinds.REPORT)))
                    .authors(enrolments.map { PublicKey.parse(it.boardPubkeyHex) })
                    .pubkeys(enrolments.map { keys(it).publicKey() })
                client.subscribe(filter, null)
            }
        }
        // Runs the notification loop on the IO scope; an error that ends it is swallowed.
        scope.launch { runCatching { client.handleNotifications(handler) } }
        this.client = client
        mutableListening.value = true
    }

    private fun keys(enrolment: UnlockEnrolment) = Keys(SecretKey.parse(enrolment.enrolmentSecretKeyHex))

    /**
     * Relay messages are ignored. Each event runs inside runCatching, so a failing decrypt or
     * parse drops only that event.
     */
    private val handler = object : HandleNotification {
        override suspend fun handleMsg(relayUrl: RelayUrl, msg: RelayMessage) = Unit
        override suspend fun handle(relayUrl: RelayUrl, subscriptionId: String, event: Event) {
            runCatching { receive(event) }
        }
    }

    // Only a message from an enrolled board that opens with its enrolment key counts.
    private fun receive(event: Event) {
        val board = event.author().toHex()
        val tagged = event.tags().publicKeys().map { it.toHex() }
        // The filter mixes authors and tags across boards, so this re-checks that the author and a
        // tagged key belong to the same enrolment.
        val enrolment = listened.firstOrNull { it.boardPubkeyHex == board && keys(it).publicKey().toHex() in tagged } ?: return
        // Sealed with NIP-44 from the board's key to this enrolment's key. A failure throws, and
        // the event is dropped.
        val plain = nip44Decrypt(keys(enrolment).secretKey(), event.author(), event.content())
        val key = enrolment.pairingPubkeyHex
        when (event.kind().asU16()) {
            UnlockKinds.REQUEST -> {
                val asked = json.decodeFromString<Asked>(plain)
                PublicKey.parse(asked.key) // a request without a usable reply key is dropped here
                val store = UnlockStore(context)
                // Read again from the store so that the saved copy keeps the fields receive does
                // not touch. An enrolment forgotten since the last sync stops here.
                val stored = store.enrolments().firstOrNull { it.pairingPubkeyHex == key } ?: return
                store.save(stored.copy(lastHeardMillis = System.currentTimeMillis(), lastNetwork = asked.network))
                // stored was read before the save above, so knownNetwork compares against the
                // previous request's network. On a board's first request lastNetwork is null, so
                // knownNetwork is false.
                val request = UnlockRequest(event.id().toHex(), asked.key, asked.network, asked.network == stored.lastNetwork)
                notify(stored)
                mutableRequests.update { it + (key to request) }
            }
            UnlockKinds.REPORT -> {
                val unlocked = json.decodeFromString<Reported>(plain).unlocked
                // A report with no pending request changes nothing. unlocked removes the request;
                // otherwise the request stays with stillLocked set.
                mutableRequests.update { pending ->
                    val request = pending[key] ?: return@update pending
                    if (unlocked) pending - key else pending + (key to request.copy(stillLocked = true))
                }
                // The notification is withdrawn only on success; a still-locked report leaves it
                // in place.
                if (unlocked) notifications().cancel(key.hashCode())
            }
        }
    }

    private fun notifications() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun notify(enrolment: UnlockEnrolment) {
        // Android keeps an existing channel's importance and only updates its name and
        // description, so the channel is created again on every notification.
        val channel = NotificationChannel(CHANNEL, context.getString(R.string.unlock_channel_name), NotificationManager.IMPORTANCE_HIGH)
        channel.description = context.getString(R.string.unlock_channel_description)
        notifications().createNotificationChannel(channel)
        val open = Intent(context, UnlockActivity::class.java)
            .putExtra(UnlockEnrolActivity.EXTRA_PAIRING, enrolment.pairingPubkeyHex)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Shown instead of the full notification on a secure lock screen, without the board's
        // label.
        val onLockScreen = Notification.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.unlock_status_public))
            .setContentText(context.getString(R.string.unlock_notification_public))
            .build()
        // The same hashCode serves as the PendingIntent request code and the notification id. Each
        // board therefore has one notification, which the next request replaces, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.unlock_notification_title))
            .setContentText(context.getString(R.string.unlock_notification_text, enrolment.boardLabel))
            .setContentIntent(
                PendingIntent.getActivity(
                    context, enrolment.pairingPubkeyHex.hashCode(), open,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
            .setAutoCancel(true)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setPublicVersion(onLockScreen)
            .build()
        notifications().notify(enrolment.pairingPubkeyHex.hashCode(), notification)
    }

    /** Sends [secret] sealed to the request's key; false when no relay took it. */
    suspend fun answer(enrolment: UnlockEnrolment, request: UnlockRequest, secret: ByteArray): Boolean {
        val client = client ?: return false
        val keys = keys(enrolment)
        val to = PublicKey.parse(request.replyPubkeyHex)
        // The slot secret travels as hex in NIP-44 v2 content from the enrolment key to the
        // request's reply key. The event is tagged with that key and signed with the enrolment
        // keys.
        val event = EventBuilder(Kind(UnlockKinds.ANSWER), nip44Encrypt(keys.secretKey(), to, secret.toHex(), Nip44Version.V2))
            .tags(listOf(Tag.publicKey(to)))
            .signWithKeys(keys)
        // success lists the relays that accepted the event; an empty list or an exception gives
        // false.
        return withContext(Dispatchers.IO) { runCatching { client.sendEvent(event).success.isNotEmpty() }.getOrDefault(false) }
    }

    @Serializable
    private data class Asked(val key: String, val network: String)

    @Serializable
    private data class Reported(val unlocked: Boolean)
}
