/*
 * Drives the unlock screen for the enrolment named by the launching intent's pairing extra. A
 * collector that runs while the screen is started feeds this board's entry of
 * UnlockCoordinator.requests into show. show updates the texts and keeps the latest non-null
 * request in shown. The confirm button launches the device credential screen, and only an OK
 * result runs send for the request held in shown. send releases the stored secret, answers through
 * the coordinator, then zeroes the secret.
 */
package dev.dorvevel.cambium

import android.os.Bundle
import android.text.format.DateUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dev.dorvevel.cambium.databinding.ActivityUnlockBinding
import dev.dorvevel.cambium.unlock.UnlockCoordinator
import dev.dorvevel.cambium.unlock.UnlockEnrolment
import dev.dorvevel.cambium.unlock.UnlockRequest
import dev.dorvevel.cambium.unlock.UnlockStore
import kotlinx.coroutines.launch

/**
 * Answers one board's unlock request: shows which board asks and from which network, and once the user proves
 * the device credential, releases the kept slot secret and sends it sealed to the request's key.
 */
class UnlockActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityUnlockBinding
    private lateinit var enrolment: UnlockEnrolment

    // The request on screen; a newer one replaces it.
    private var shown: UnlockRequest? = null

    /**
     * The request answered is whatever shown holds when the credential screen returns, so a newer
     * request that arrived in the meantime is the one sent.
     */
    private val credential = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // Without the credential nothing is released or sent.
        if (result.resultCode == RESULT_OK) shown?.let { lifecycleScope.launch { send(it) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnlockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // When no stored enrolment matches the extra, including when the extra is missing, the
        // activity finishes and onCreate returns before anything else is set up.
        enrolment = UnlockStore(this).enrolments()
            .firstOrNull { it.pairingPubkeyHex == intent.getStringExtra(UnlockEnrolActivity.EXTRA_PAIRING) }
            ?: return finish()
        binding.unlockLastHeard.text =
            getString(R.string.unlock_last_heard, DateUtils.getRelativeTimeSpanString(enrolment.lastHeardMillis))
        binding.unlockConfirmButton.setOnClickListener {
            // Removing the screen lock drops the keystore key, so a device without one has no secret left.
            deviceCredentialIntent(getString(R.string.unlock_title))?.let(credential::launch)
                ?: binding.unlockStatus.setText(R.string.unlock_key_gone)
        }
        binding.unlockCloseButton.setOnClickListener { finish() }
        lifecycleScope.launch {
            // Each emission carries every board's requests; this screen looks up only its own
            // board and gets null when that board has none.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                UnlockCoordinator.requests.collect { show(it[enrolment.pairingPubkeyHex]) }
            }
        }
    }

    private fun show(request: UnlockRequest?) {
        // The previous request is captured before the field is updated at the end, so the branches
        // compare against what was on screen.
        val shown = shown
        // The button is enabled only for a request that is present and not marked still locked.
        binding.unlockConfirmButton.isEnabled = request != null && !request.stillLocked
        when {
            // Gone after it was shown: the board reported it unlocked, and the status says what was sent.
            request == null -> if (shown == null) binding.unlockStatus.setText(R.string.unlock_waiting)
            request.stillLocked -> {
                binding.unlockTitle.setText(R.string.unlock_still_locked_title)
                binding.unlockStatus.setText(R.string.unlock_still_locked_text)
            }
            else -> {
                // A new event id replacing an earlier one is reported, so the user knows the
                // request changed after they read it.
                if (shown != null && shown.eventId != request.eventId) binding.unlockStatus.setText(R.string.unlock_request_changed)
                // An unknown network is shown by a placeholder text and adds a warning line to the
                // details.
                val network = if (request.knownNetwork) request.network else getString(R.string.unlock_unknown_network)
                binding.unlockContext.text = getString(R.string.unlock_context_line, enrolment.boardLabel, network)
                binding.unlockDetails.text = if (request.knownNetwork) {
                    getString(R.string.unlock_details)
                } else {
                    getString(R.string.unlock_details) + "\n" + getString(R.string.unlock_warning)
                }
            }
        }
        // A null request never clears shown, so the last request stays available to the credential
        // callback and to the still-locked check in send.
        if (request != null) this.shown = request
    }

    private suspend fun send(request: UnlockRequest) {
        binding.unlockStatus.setText(R.string.unlock_sending)
        // If release throws, nothing is sent and the status reports the key as gone.
        val secret = runCatching { UnlockStore(this).release(enrolment) }
            .getOrElse { return binding.unlockStatus.setText(R.string.unlock_key_gone) }
        val sent = UnlockCoordinator.answer(enrolment, request, secret)
        // The secret array is zeroed as soon as answer returns, whether or not the answer was
        // sent.
        secret.fill(0)
        // The board's report may have come first.
        if (shown?.stillLocked == true) return
        binding.unlockStatus.setText(if (sent) R.string.unlock_sent else R.string.unlock_send_failed)
    }
}
