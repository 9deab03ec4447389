/*
 * Runs the main screen behind an app-lock gate. From here the user pairs with a signer using a
 * typed or QR-scanned bunker URI, and sees paired identities with their connection health, the
 * apps granted access and the enrolled unlock boards. render reads the pairing and unlock stores
 * afresh and redraws every section, so each change writes its store first and then calls render.
 * Work with the signer or with boards runs in lifecycleScope coroutines. Changes that can't be
 * undone go through confirm, which is defined here and also used by the activity log screen.
 */
package dev.dorvevel.cambium

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import dev.dorvevel.cambium.applock.AppLockGate
import dev.dorvevel.cambium.databinding.ActivityMainBinding
import dev.dorvevel.cambium.keepalive.KeepAliveService
import dev.dorvevel.cambium.databinding.ItemPairingBinding
import dev.dorvevel.cambium.databinding.ItemUnlockBoardBinding
import dev.dorvevel.cambium.pairing.BunkerUri
import dev.dorvevel.cambium.pairing.BunkerUriParser
import dev.dorvevel.cambium.pairing.BunkerUriResult
import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.pairing.QrScanResult
import dev.dorvevel.cambium.signer.ConnectionFailure
import dev.dorvevel.cambium.signer.ConnectionHealth
import dev.dorvevel.cambium.signer.ConnectionStatus
import dev.dorvevel.cambium.signer.HeartwoodError
import dev.dorvevel.cambium.signer.HeartwoodSession
import dev.dorvevel.cambium.signer.RelayUpdateStatus
import dev.dorvevel.cambium.signer.displayLabel
import dev.dorvevel.cambium.signer.isPolicyRefusal
import dev.dorvevel.cambium.unlock.UnlockCoordinator
import dev.dorvevel.cambium.unlock.UnlockStore
import kotlinx.coroutines.launch
import rust.nostr.sdk.PublicKey

/**
 * The screen's state lives in the stores. binding and pairingStore are internal so the
 * renderConnectedApps extension can use them.
 */
class MainActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityMainBinding
    internal lateinit var pairingStore: PairingStore

    /**
     * The result launchers are properties so they are registered before the activity starts, as
     * the activity result API requires. On grant the hint hides and a scan limited to QR codes
     * starts; on refusal only the hint shows.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        binding.cameraHint.visibility = if (granted) View.GONE else View.VISIBLE
        if (granted) {
            qrScan.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setPrompt(getString(R.string.qr_scan_prompt)))
        }
    }

    /**
     * The raw scan is turned into a QrScanResult before any UI reacts to it.
     */
    private val qrScan = registerForActivityResult(ScanContract()) { result -> onQrScanned(qrScanResult(result)) }

    /**
     * Only the hint reacts to the answer; keep-alive stays enabled whether or not notifications
     * are allowed.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        binding.notificationHint.visibility = if (granted) View.GONE else View.VISIBLE
    }

    private lateinit var appLock: AppLockGate

    // The boards list, and the boards listened to, change when an enrolment finishes.
    private val enrol = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result code isn't checked, so a finished or a cancelled enrolment both redraw and
        // resync from the stores.
        render()
        lifecycleScope.launch { UnlockCoordinator.sync(this@MainActivity) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        pairingStore = PairingStore(this)
        appLock = AppLockGate(this, binding.lockedSection, binding.contentSection, binding.unlockButton) { render() }
        // Without an available device lock the app-lock switch is disabled and a hint shows; the
        // switch still displays the stored choice.
        val lockAvailable = AppLockGate.isAvailable(this)
        binding.appLockToggle.isEnabled = lockAvailable
        binding.appLockUnavailableHint.visibility = if (lockAvailable) View.GONE else View.VISIBLE
        binding.appLockToggle.isChecked = AppLockGate.isEnabled(this)
        binding.appLockToggle.setOnCheckedChangeListener { _, checked -> AppLockGate.setEnabled(this, checked) }
        binding.notificationHint.setText(R.string.notification_permission_denied)
        binding.keepAliveToggle.isChecked = KeepAliveService.isEnabled(this)
        // The kept choice starts the service again when the app starts.
        if (binding.keepAliveToggle.isChecked) KeepAliveService.setEnabled(this, true)
        // From API 33, turning keep-alive on asks for the notification permission when it is
        // missing. The service is enabled at once either way, and turning it off hides any denial
        // hint.
        binding.keepAliveToggle.setOnCheckedChangeListener { _, checked ->
            if (checked && Build.VERSION.SDK_INT >= 33 &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            if (!checked) binding.notificationHint.visibility = View.GONE
            KeepAliveService.setEnabled(this, checked)
        }
        binding.cameraHint.setText(R.string.camera_permission_denied)
        // A null field text becomes an empty string before parsing.
        binding.pairButton.setOnClickListener { pair(binding.bunkerInput.text?.toString().orEmpty()) }
        binding.scanButton.setOnClickListener { cameraPermission.launch(Manifest.permission.CAMERA) }
        binding.activityLogButton.setOnClickListener { startActivity(Intent(this, ActivityLogActivity::class.java)) }
        // The store change and render happen in this call, and unpairAllSessions runs afterwards
        // in a coroutine, so the list is already empty while that coroutine works.
        binding.unpairAllButton.setOnClickListener {
            confirm(R.string.unpair_all_confirm_title, getString(R.string.unpair_all_confirm_body)) {
                pairingStore.removeAllPairings()
                lifecycleScope.launch { unpairAllSessions() }
                render()
            }
        }
        // Health is observed only while the screen is started, and observation restarts on each
        // return. Unlock requests are collected for the whole life of the activity's scope.
        lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.STARTED) { observeConnectionHealth() } }
        lifecycleScope.launch { collectUnlockRequests() }
        // Runs the same coordinator sync that follows each enrolment and each forgotten board.
        lifecycleScope.launch { UnlockCoordinator.sync(this@MainActivity) }
        render()
    }

    override fun onResume() {
        super.onResume()
        // Another app's request may have changed the grants meanwhile.
        if (appLock.refresh()) render()
    }

    private fun qrScanResult(result: ScanIntentResult): QrScanResult {
        // Null contents means the scan was cancelled; other text goes through the same parser as
        // typed input.
        val contents = result.contents ?: return QrScanResult.Cancelled
        return when (val parsed = BunkerUriParser.parse(contents)) {
            is BunkerUriResult.Valid -> QrScanResult.Accepted(parsed.uri)
            is BunkerUriResult.Invalid -> QrScanResult.Rejected(parsed.reason)
        }
    }

    private fun onQrScanned(result: QrScanResult) {
        when (result) {
            is QrScanResult.Accepted -> {
                // The accepted URI is written back to the input field in its own string form
                // before pairing starts.
                binding.bunkerInput.setText(result.uri.toUriString())
                startPairing(result.uri)
            }
            is QrScanResult.Rejected -> showPairingError(result.message)
            QrScanResult.Cancelled -> Unit
        }
    }

    private fun pair(input: String) {
        when (val parsed = BunkerUriParser.parse(input)) {
            is BunkerUriResult.Valid -> startPairing(parsed.uri)
            is BunkerUriResult.Invalid -> showPairingError(parsed.reason)
        }
    }

    private fun startPairing(uri: BunkerUri) {
        // Clears an earlier error, shows progress and disables the pair button while
        // connectAndSave runs. The label is read now, so edits made during pairing don't reach it.
        binding.pairingError.visibility = View.GONE
        binding.pairingProgress.visibility = View.VISIBLE
        binding.pairButton.isEnabled = false
        val label = binding.labelInput.text?.toString().orEmpty()
        lifecycleScope.launch { connectAndSave(uri, pairingStore.clientKeys(), label) }
    }

    internal fun showPairingError(text: String) {
        binding.pairingError.text = getString(R.string.pairing_failed, text)
        binding.pairingError.visibility = View.VISIBLE
    }

    internal fun render() {
        val pairings = pairingStore.pairings()
        binding.statusValue.text = if (pairings.isEmpty()) {
            getString(R.string.status_unpaired)
        } else {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            resources.getQuantityString(R.plurals.status_paired_count, pairings.size, pairings.size)
        }
        renderPairingsList(pairings)
        renderConnectedApps()
        renderUnlockBoards()
    }

    internal fun renderPairingsList(pairings: List<Pairing>) {
        binding.pairedSection.visibility = if (pairings.isEmpty()) View.GONE else View.VISIBLE
        binding.pairingsListContainer.removeAllViews()
        // One snapshot of the health map per render, keyed by signer public key hex. A pairing
        // with no entry gets a default ConnectionHealth.
        val health = HeartwoodSession.health.value
        // Only the enrolled pairing keys are needed; they decide whether the unlock button offers
        // first setup or setup again.
        val enrolled = UnlockStore(this).enrolments().map { it.pairingPubkeyHex }
        pairings.sortedWith(RenderPairingsListComparator()).forEach { pairing ->
            val row = ItemPairingBinding.inflate(layoutInflater, binding.pairingsListContainer, true)
            row.pairingLabelValue.text = pairing.displayLabel()
            // Shows the key in bech32 form when it parses, and falls back to the stored hex when
            // it doesn't.
            row.pairingNpubValue.text = runCatching { PublicKey.parse(pairing.signerPubkeyHex).toBech32() }
                .getOrDefault(pairing.signerPubkeyHex)
            row.pairingRelaysValue.text = getString(R.string.relays_label, pairing.relays.joinToString(", "))
            row.pairingHealthValue.text = healthText(health[pairing.signerPubkeyHex] ?: ConnectionHealth())
            row.pairingTestButton.setOnClickListener { lifecycleScope.launch { HeartwoodSession.testConnection(pairing) } }
            row.pairingReconnectButton.setOnClickListener { lifecycleScope.launch { HeartwoodSession.reconnect(pairing) } }
            row.pairingRenameButton.setOnClickListener { rename(pairing) }
            row.pairingUnlockButton.visibility = View.VISIBLE
            row.pairingUnlockButton.setText(
                if (pairing.signerPubkeyHex in enrolled) R.string.unlock_setup_again_button else R.string.unlock_setup_button,
            )
            row.pairingUnlockButton.setOnClickListener { enrol(pairing.signerPubkeyHex) }
            row.pairingUnpairButton.setOnClickListener {
                // The store removal and render happen in this call, while unpairRow runs in a
                // coroutine, the same order unpair all uses.
                confirm(R.string.unpair_row_confirm_title, getString(R.string.unpair_row_confirm_body, pairing.displayLabel())) {
                    pairingStore.removePairing(pairing.signerPubkeyHex)
                    lifecycleScope.launch { unpairRow(pairing) }
                    render()
                }
            }
        }
    }

    internal fun renderUnlockBoards() {
        val store = UnlockStore(this)
        val enrolments = store.enrolments()
        // A snapshot of the pending requests, keyed by pairing public key hex, read once for this
        // render.
        val requests = UnlockCoordinator.requests.value
        binding.unlockSection.visibility = if (enrolments.isEmpty()) View.GONE else View.VISIBLE
        binding.unlockBoardsContainer.removeAllViews()
        enrolments.sortedWith(RenderUnlockBoardsComparator()).forEach { enrolment ->
            val row = ItemUnlockBoardBinding.inflate(layoutInflater, binding.unlockBoardsContainer, true)
            row.boardLabelValue.text = enrolment.boardLabel
            val usable = store.usable(enrolment)
            // Order matters: an unusable key wins over a pending request, which wins over
            // last-heard time, so a board whose key is gone never shows as asking.
            row.boardStatusValue.text = when {
                !usable -> getString(R.string.unlock_key_gone)
                enrolment.pairingPubkeyHex in requests -> getString(R.string.unlock_board_asking)
                else -> getString(R.string.unlock_last_heard, DateUtils.getRelativeTimeSpanString(enrolment.lastHeardMillis))
            }
            row.boardDetailValue.text =
                resources.getQuantityString(R.plurals.unlock_board_detail, enrolment.relays.size, enrolment.relays.size)
            // The same button opens the unlock screen for this board, or starts enrolment again
            // when the key can't be used.
            row.boardUnlockButton.setText(if (usable) R.string.unlock_action else R.string.unlock_setup_again_button)
            row.boardUnlockButton.setOnClickListener {
                if (usable) {
                    startActivity(
                        Intent(this, UnlockActivity::class.java).putExtra(UnlockEnrolActivity.EXTRA_PAIRING, enrolment.pairingPubkeyHex),
                    )
                } else {
                    enrol(enrolment.pairingPubkeyHex)
                }
            }
            row.boardForgetButton.setOnClickListener {
                confirm(R.string.unlock_forget_confirm_title, getString(R.string.unlock_forget_confirm_body, enrolment.boardLabel)) {
                    store.remove(enrolment)
                    render()
                    // The board leaves the list at once; the toast waits until
                    // syncAfterForgetBoard returns.
                    lifecycleScope.launch {
                        syncAfterForgetBoard()
                        Toast.makeText(this@MainActivity, R.string.unlock_board_forgotten, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // The battery button appears only when there is at least one board and the app isn't
        // exempt yet. Each render sets the listener again, replacing the earlier one.
        binding.unlockBatteryButton.visibility = if (enrolments.isEmpty() || batteryExempt()) View.GONE else View.VISIBLE
        binding.unlockBatteryButton.setOnClickListener { askBatteryExemption() }
    }

    private fun enrol(pairingPubkeyHex: String) {
        // The result comes back to the enrol launcher, which redraws and resyncs.
        enrol.launch(Intent(this, UnlockEnrolActivity::class.java).putExtra(UnlockEnrolActivity.EXTRA_PAIRING, pairingPubkeyHex))
    }

    /**
     * Builds up to four lines: status, an optional failure, last contact or never, and an optional
     * relay-update note, with nulls dropped. For example, CONNECTED with no error, contact five
     * minutes ago and relay update UNCHANGED gives two lines.
     */
    private fun healthText(health: ConnectionHealth): String {
        val status = when (health.status) {
            ConnectionStatus.UNKNOWN -> getString(R.string.connection_unknown)
            ConnectionStatus.CHECKING -> getString(R.string.connection_checking)
            ConnectionStatus.RECONNECTING -> getString(R.string.connection_reconnecting)
            ConnectionStatus.CONNECTED -> getString(R.string.connection_answered)
            ConnectionStatus.UNAVAILABLE -> getString(R.string.connection_unavailable)
        }
        val failure = when (health.errorCategory) {
            null -> null
            ConnectionFailure.TIMEOUT -> R.string.connection_error_timeout
            ConnectionFailure.NOT_CONNECTED -> R.string.connection_error_disconnected
            ConnectionFailure.REFUSED -> R.string.connection_error_refused
            ConnectionFailure.INVALID_INPUT -> R.string.connection_error_input
            ConnectionFailure.PROTOCOL -> R.string.connection_error_protocol
            ConnectionFailure.BUSY -> R.string.connection_error_busy
        }
        val contact = health.lastSuccessfulContactMillis?.let {
            getString(R.string.connection_last_contact, DateUtils.getRelativeTimeSpanString(it))
        } ?: getString(R.string.connection_never_contacted)
        val relayUpdate = when (health.relayUpdate) {
            RelayUpdateStatus.UPDATED -> R.string.relay_update_applied
            RelayUpdateStatus.UNSUPPORTED -> R.string.relay_update_unsupported
            RelayUpdateStatus.UNAVAILABLE -> R.string.relay_update_failed
            RelayUpdateStatus.INVALID_RESPONSE -> R.string.relay_update_invalid
            // Unchecked and unchanged relay lists add no line.
            RelayUpdateStatus.UNCHECKED, RelayUpdateStatus.UNCHANGED -> null
        }
        return listOfNotNull(status, failure?.let(::getString), contact, relayUpdate?.let(::getString)).joinToString("\n")
    }

    private fun rename(pairing: Pairing) {
        val input = EditText(this).apply {
            setHint(R.string.rename_identity_hint)
            // Prefilled with the current label, or empty when there is none. Save passes the text
            // to rename as typed.
            setText(pairing.label.orEmpty())
        }
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.rename_identity)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.save_button) { _, _ ->
                pairingStore.rename(pairing.signerPubkeyHex, input.text.toString())
                render()
            }
            .show()
        reserveDialogActions(dialog)
    }
}

/** A yes/no question before a change that can't be undone; every screen asks it the same way. */
internal fun Context.confirm(title: Int, body: String, onConfirm: () -> Unit): AlertDialog =
    MaterialAlertDialogBuilder(this)
        .setTitle(title)
        .setMessage(body)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .show()
        .also(::reserveDialogActions)

/** The user-facing text for a signer error, shared by every screen that shows one. */
internal fun Context.errorMessage(error: HeartwoodError): String = getString(
    when (error) {
        // Maps each signer error to one string. A Protocol error that isPolicyRefusal recognises
        // reads as refused; any other Protocol error reads as an invalid signer response. The when
        // has no else, so a new HeartwoodError type needs a string here before it compiles.
        HeartwoodError.Timeout -> R.string.error_timeout
        HeartwoodError.NotConnected -> R.string.error_relay
        HeartwoodError.Busy -> R.string.error_busy
        is HeartwoodError.InvalidInput -> R.string.connection_error_input
        is HeartwoodError.Protocol ->
            if (isPolicyRefusal(error)) R.string.connection_error_refused else R.string.error_invalid_signer_response
    },
)
