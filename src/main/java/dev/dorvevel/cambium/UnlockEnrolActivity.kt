package dev.dorvevel.cambium

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import dev.dorvevel.cambium.databinding.ActivityUnlockEnrolBinding
import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.signer.displayLabel
import dev.dorvevel.cambium.unlock.EnrolCheck
import dev.dorvevel.cambium.unlock.HandOff
import dev.dorvevel.cambium.unlock.HandOffEnvelope
import dev.dorvevel.cambium.unlock.HandOffParser
import dev.dorvevel.cambium.unlock.InviteReplyBuilder
import dev.dorvevel.cambium.unlock.InviteUri
import dev.dorvevel.cambium.unlock.UnlockEnrolment
import dev.dorvevel.cambium.unlock.UnlockKinds
import dev.dorvevel.cambium.unlock.UnlockStore
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rust.nostr.sdk.Client
import rust.nostr.sdk.Event
import rust.nostr.sdk.EventBuilder
import rust.nostr.sdk.Filter
import rust.nostr.sdk.HandleNotification
import rust.nostr.sdk.Keys
import rust.nostr.sdk.Kind
import rust.nostr.sdk.NostrSigner
import rust.nostr.sdk.PublicKey
import rust.nostr.sdk.RelayMessage
import rust.nostr.sdk.RelayUrl
import rust.nostr.sdk.Tag
import rust.nostr.sdk.nip44Decrypt

/**
 * Enrols the board of one pairing for unlock: scans its invite, replies with a fresh enrolment key, receives
 * the sealed hand-off, shows the words and code to compare, and keeps the slot secret once the user confirms.
 */
class UnlockEnrolActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityUnlockEnrolBinding
    private lateinit var pairing: Pairing
    private lateinit var store: UnlockStore

    // One enrolment key per screen: the board seals its hand-off and later its requests to it.
    private val keys = Keys.generate()
    private val client = Client(NostrSigner.keys(keys))
    private var invite: InviteUri? = null

    // The first hand-off and its board; a second, different one is a conflict.
    private var envelope: HandOffEnvelope? = null
    private var boardPubkeyHex: String? = null
    private var handOff: HandOff? = null
    private var kept: UnlockEnrolment? = null

    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            qrScan.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setPrompt(getString(R.string.enrol_body)))
        } else {
            binding.enrolStatus.setText(R.string.enrol_camera_denied)
        }
    }

    private val qrScan = registerForActivityResult(ScanContract()) { result -> result.contents?.let(::onInviteScanned) }

    private val credential = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) keep() else binding.enrolStatus.setText(R.string.enrol_not_confirmed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnlockEnrolBinding.inflate(layoutInflater)
        setContentView(binding.root)
        store = UnlockStore(this)
        pairing = PairingStore(this).pairings().firstOrNull { it.signerPubkeyHex == intent.getStringExtra(EXTRA_PAIRING) }
            ?: return finish()
        listOf(binding.enrolQr, binding.enrolCode, binding.enrolCopyButton, binding.enrolShowCodeButton)
            .forEach { it.visibility = View.GONE }
        binding.enrolScanButton.setOnClickListener { cameraPermission.launch(Manifest.permission.CAMERA) }
        binding.enrolRetryButton.setOnClickListener { invite?.let { lifecycleScope.launch { sendReply(it) } } }
        binding.enrolShowCodeButton.setOnClickListener {
            listOf(binding.enrolCode, binding.enrolShowCodeBody, binding.enrolCopyButton).forEach { it.visibility = View.VISIBLE }
        }
        binding.enrolCopyButton.setOnClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(getString(R.string.enrol_qr_description), binding.enrolCode.text))
        }
        binding.enrolConfirmButton.setOnClickListener {
            deviceCredentialIntent(getString(R.string.enrol_prompt_title))?.let(credential::launch)
                ?: binding.enrolStatus.setText(R.string.enrol_needs_biometric)
        }
        binding.enrolDoneButton.setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
        binding.enrolBatteryButton.visibility = if (batteryExempt()) View.GONE else View.VISIBLE
        binding.enrolBatteryButton.setOnClickListener { askBatteryExemption() }
    }

    private fun onInviteScanned(text: String) {
        val invite = InviteUri.parse(text) ?: return
        when {
            invite.expiresAtSecs <= System.currentTimeMillis() / 1000 -> binding.enrolStatus.setText(R.string.enrol_timed_out)
            invite.relays.isEmpty() -> binding.enrolStatus.setText(R.string.enrol_no_relays)
            else -> {
                this.invite = invite
                binding.enrolScanButton.visibility = View.GONE
                // The phone's side for a board that can't read the reply from the relays: its enrolment key.
                val code = keys.publicKey().toBech32()
                binding.enrolCode.text = code
                binding.enrolQr.setImageBitmap(BarcodeEncoder().encodeBitmap(code, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE))
                binding.enrolQr.visibility = View.VISIBLE
                binding.enrolShowCodeButton.visibility = View.VISIBLE
                lifecycleScope.launch { exchange(invite) }
            }
        }
    }

    /** Listens for the hand-off, sends the reply, and gives up when the invite expires unanswered. */
    private suspend fun exchange(invite: InviteUri) {
        binding.enrolStatus.setText(R.string.enrol_sending)
        withContext(Dispatchers.IO) {
            runCatching {
                invite.relays.forEach { client.addRelay(RelayUrl.parse(it)) }
                client.connect()
                client.waitForConnection(CONNECT_TIMEOUT)
                client.subscribe(Filter().kind(Kind(UnlockKinds.HAND_OFF)).pubkey(keys.publicKey()), null)
            }
        }
        lifecycleScope.launch(Dispatchers.IO) { runCatching { client.handleNotifications(handOffs) } }
        sendReply(invite)
        delay(invite.expiresAtSecs * 1000 - System.currentTimeMillis())
        if (envelope == null) binding.enrolStatus.setText(R.string.enrol_timed_out)
    }

    private suspend fun sendReply(invite: InviteUri) {
        binding.enrolRetryButton.visibility = View.GONE
        binding.enrolStatus.setText(R.string.enrol_sending)
        val reply = EventBuilder(Kind(UnlockKinds.REPLY), "")
            .tags(InviteReplyBuilder.tags(invite).map { (name, value) -> Tag.parse(listOf(name, value)) })
            .signWithKeys(keys)
        val sent = withContext(Dispatchers.IO) { runCatching { client.sendEvent(reply).success.isNotEmpty() }.getOrDefault(false) }
        // A fast board may have answered already.
        if (envelope != null) return
        if (sent) {
            binding.enrolStatus.text = getString(R.string.enrol_sent) + "\n" + getString(R.string.enrol_waiting)
        } else {
            binding.enrolStatus.setText(R.string.enrol_send_failed)
            binding.enrolRetryButton.visibility = View.VISIBLE
        }
    }

    // A hand-off that isn't a well-formed envelope, doesn't open with the enrolment key or fails HandOffParser is ignored.
    private val handOffs = object : HandleNotification {
        override suspend fun handleMsg(relayUrl: RelayUrl, msg: RelayMessage) = Unit
        override suspend fun handle(relayUrl: RelayUrl, subscriptionId: String, event: Event) {
            val envelope = HandOffParser.envelope(event.content()) ?: return
            val plain = runCatching {
                nip44Decrypt(keys.secretKey(), PublicKey.parse(envelope.ephemeralPubkeyHex), envelope.sealed)
            }.getOrNull() ?: return
            val handOff = HandOffParser.plain(plain, envelope) ?: return
            withContext(Dispatchers.Main) { onHandOff(event.author().toHex(), envelope, handOff) }
        }
    }

    private fun onHandOff(board: String, envelope: HandOffEnvelope, handOff: HandOff) {
        val first = this.envelope
        if (first == null) {
            this.envelope = envelope
            boardPubkeyHex = board
            if (store.enrolments().any { it.boardPubkeyHex == board && it.slotId == handOff.id && store.usable(it) }) {
                handOff.wipe()
                binding.enrolStatus.setText(R.string.enrol_already_held)
                return
            }
            this.handOff = handOff
            binding.enrolRetryButton.visibility = View.GONE
            binding.enrolStatus.setText(R.string.enrol_received)
            binding.enrolWords.text = EnrolCheck.words(keys.publicKey().toHex(), envelope)
            binding.enrolCheckCode.text = EnrolCheck.code(keys.publicKey().toHex(), envelope)
            checkViews().forEach { it.visibility = View.VISIBLE }
        } else if (first != envelope || board != boardPubkeyHex) {
            // Two different hand-offs for one reply: neither can be trusted.
            handOff.wipe()
            this.handOff?.wipe()
            this.handOff = null
            checkViews().forEach { it.visibility = View.GONE }
            val kept = kept
            if (kept == null) {
                binding.enrolStatus.setText(R.string.enrol_conflict)
            } else {
                store.remove(kept)
                this.kept = null
                binding.enrolDoneButton.visibility = View.GONE
                binding.enrolStatus.setText(R.string.enrol_conflict_after)
            }
        }
    }

    private fun checkViews() = listOf(
        binding.enrolWords, binding.enrolWordsHint, binding.enrolCheckCodeLabel, binding.enrolCheckCode,
        binding.enrolCheckCodeHint, binding.enrolConfirmButton,
    )

    /** Keeps the slot secret under a keystore key, wipes the hand-off, and tells the board. */
    private fun keep() {
        val handOff = handOff ?: return
        val alias = "unlock-${pairing.signerPubkeyHex}"
        val sealed = runCatching { store.keep(alias, handOff.slotSecret) }
            .getOrElse { return binding.enrolStatus.setText(R.string.enrol_keystore_failed) }
        val board = boardPubkeyHex ?: return
        val enrolment = UnlockEnrolment(
            pairingPubkeyHex = pairing.signerPubkeyHex,
            boardLabel = pairing.displayLabel(),
            boardPubkeyHex = board,
            relays = handOff.relays,
            slotId = handOff.id,
            enrolmentSecretKeyHex = keys.secretKey().toHex(),
            secretAlias = alias,
            sealedSecret = sealed,
            lastHeardMillis = System.currentTimeMillis(),
        )
        store.save(enrolment)
        kept = enrolment
        handOff.wipe()
        this.handOff = null
        binding.enrolConfirmButton.visibility = View.GONE
        binding.enrolStatus.setText(R.string.enrol_finished)
        binding.enrolDoneButton.visibility = View.VISIBLE
        val confirmed = EventBuilder(Kind(UnlockKinds.CONFIRMED), handOff.id.toString())
            .tags(listOf(Tag.publicKey(PublicKey.parse(board))))
            .signWithKeys(keys)
        lifecycleScope.launch(Dispatchers.IO) { runCatching { client.sendEvent(confirmed) } }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving without confirming keeps nothing.
        handOff?.wipe()
        CoroutineScope(Dispatchers.IO).launch { client.shutdown() }
    }

    companion object {
        const val EXTRA_PAIRING = "dev.dorvevel.cambium.extra.PAIRING"
        private const val QR_SIZE = 480
        private val CONNECT_TIMEOUT = 5.seconds
    }
}
