/*
 * Drives SignerActivity under Robolectric against a local relay and a signer built on it, checking
 * what each NIP-55 request shows, returns and logs. Tests pair through PairingStore first, or skip
 * pairing on purpose, then build an intent with request(), start it through start() so the calling
 * package is set before creation, and answer through the binding's buttons. Batches come from
 * batch(), which delivers later intents with newIntent, and answerAll() clicks through them.
 * Answers are read from the result intent, the clipboard, started activities or toasts, and both
 * stores show what was logged and remembered.
 */
package dev.dorvevel.cambium.nip55

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import dev.dorvevel.cambium.R
import dev.dorvevel.cambium.log.ActivityLogEntry.FailureCategory
import dev.dorvevel.cambium.log.ActivityLogEntry.Outcome
import dev.dorvevel.cambium.log.ActivityLogStore
import dev.dorvevel.cambium.nip57.PrivateZap
import dev.dorvevel.cambium.nip57.ZapDecodeResult
import dev.dorvevel.cambium.pairing.AppPermissionState
import dev.dorvevel.cambium.pairing.ApprovalLifetime
import dev.dorvevel.cambium.pairing.BunkerUri
import dev.dorvevel.cambium.pairing.BunkerUriParser
import dev.dorvevel.cambium.pairing.BunkerUriResult
import dev.dorvevel.cambium.pairing.PairingStore
import dev.dorvevel.cambium.signer.HeartwoodError
import dev.dorvevel.cambium.signer.HeartwoodResult
import dev.dorvevel.cambium.signer.HeartwoodSession
import dev.dorvevel.cambium.stubs.StandInRelay
import dev.dorvevel.cambium.stubs.StandInSigner
import dev.dorvevel.cambium.waitUntil
import java.util.Base64
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import rust.nostr.sdk.Event
import rust.nostr.sdk.EventBuilder
import rust.nostr.sdk.Keys
import rust.nostr.sdk.Kind
import rust.nostr.sdk.ZapRequestData
import rust.nostr.sdk.nip04Encrypt
import rust.nostr.sdk.nip57PrivateZapRequest

@RunWith(RobolectricTestRunner::class)
class SignerActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own relay and a signer
     * started on it, both stopped in stop().
     */
    private val relay = StandInRelay()
    private val signer = StandInSigner(relay).start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both stores are read back after the activity answers, to check what was remembered and
     * logged.
     */
    private val store = PairingStore(app)
    private val log = ActivityLogStore(app)

    @After
    fun stop() {
        signer.stop()
        relay.stop()
    }

    /**
     * Parses the signer's own bunker URI and stores it as the "Desk board" pairing; the returned
     * pairing is reused for direct session calls.
     */
    private fun pair() = store.addPairing((BunkerUriParser.parse(signer.bunkerUri) as BunkerUriResult.Valid).uri, "Desk board")

    /**
     * The payload travels in the nostrsigner: URI itself; type, id and the optional pubkey go in
     * extras.
     */
    private fun request(type: String, payload: String = "", pubkey: String? = null, id: String = "req-1") =
        Intent(Intent.ACTION_VIEW, Uri.parse("nostrsigner:$payload")).putExtra("type", type).putExtra("id", id).putExtra("pubkey", pubkey)

    /**
     * The calling package is set on the shadow before setup() creates the activity, so the
     * activity sees it from creation on; null models an unnamed caller.
     */
    private fun start(intent: Intent, caller: String? = CALLER) =
        Robolectric.buildActivity(SignerActivity::class.java, intent).also { shadowOf(it.get()).setCallingPackage(caller) }.setup()

    private fun launch(
        type: String,
        payload: String = "",
        pubkey: String? = null,
        permissions: String? = null,
        id: String = "req-1",
        caller: String? = CALLER,
    ): SignerActivity = start(request(type, payload, pubkey, id).putExtra("permissions", permissions), caller).get()

    /** Opens a `nostrsigner:` URL as a browser does: no extras, no calling package. */
    private fun web(query: String) = start(Intent(Intent.ACTION_VIEW, Uri.parse("nostrsigner:${Uri.encode(NOTE)}?$query")), null).get()

    /** Starts with [first] from CALLER; the rest arrive while it shows, their referrer naming [sender]. */
    private fun batch(first: Intent, vararg rest: Intent, sender: String? = CALLER): SignerActivity {
        // The first request starts the activity from CALLER; later ones reach the same instance
        // through newIntent.
        val controller = start(first)
        // Robolectric gives every activity the referrer "referrer"; without a sender the system names none.
        if (sender == null) ReflectionHelpers.setField(controller.get(), "mReferrer", null)
        // The sender becomes an android-app: referrer, or no referrer at all when it is null.
        rest.forEach { controller.newIntent(it.putExtra(Intent.EXTRA_REFERRER_NAME, sender?.let { "android-app://$it" })) }
        return controller.get()
    }

    /** Approves (or, at the positions in [decline], declines) each request of a batch in turn; returns the results. */
    private fun answerAll(activity: SignerActivity, decline: Set<Int> = emptySet()): List<NativeSignerResult> {
        // position counts the requests already answered, so decline indexes are zero-based.
        var position = 0
        while (!activity.isFinishing) {
            val button = if (position++ in decline) activity.binding.declineButton else activity.binding.approveButton
            button.performClick()
            // The approve button comes back enabled once the next request is ready, so waiting for
            // that, or for finishing, keeps each click on a fresh request.
            waitUntil { activity.isFinishing || activity.binding.approveButton.isEnabled }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The batch answer is a JSON list of NativeSignerResult in the "results" extra.
        return Json.decodeFromString(shadowOf(activity).resultIntent.getStringExtra("results")!!)
    }

    /** Approves on the screen and returns the answer. */
    private fun approve(activity: SignerActivity): Intent {
        activity.binding.approveButton.performClick()
        // The answer arrives after the click returns, so the test waits for the activity to finish
        // before reading it.
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    @Test
    fun `get_public_key lists the asked permissions and answers with the paired key, no round trip`() {
        pair()
        // caller = null models an app the system does not name, so the screen shows the
        // unknown-caller text and offers no remember controls.
        val activity = launch("get_public_key", permissions = """[{"type":"sign_event","kind":22242},{"type":"nip44_decrypt"}]""", caller = null)
        assertEquals("Sign an event (22242)\nDecrypt (NIP-44)", activity.binding.permissionsValue.text.toString())
        assertEquals(app.getString(R.string.approval_unknown_caller), activity.binding.appValue.text.toString())
        assertEquals(View.GONE, activity.binding.nativePermissionControls.visibility)

        val answer = approve(activity)
        assertEquals(signer.pubkeyHex, answer.getStringExtra("result"))
        assertEquals("req-1", answer.getStringExtra("id"))
        assertEquals(app.packageName, answer.getStringExtra("package"))
        // The paired pubkey is answered from the pairing, so the signer receives no request.
        assertTrue(signer.requests.isEmpty())
        assertEquals(Outcome.SIGNED, log.entries().single().outcome)
    }

    @Test
    fun `sign_event and nip44 encrypt then decrypt are answered by the signer`() {
        pair()
        val signed = approve(launch("sign_event", NOTE))
        // The "event" extra holds the full signed event and "result" only its signature.
        val event = Event.fromJson(signed.getStringExtra("event")!!)
        assertTrue(event.verify())
        assertEquals(signer.pubkeyHex, event.author().toHex())
        assertEquals(event.signature(), signed.getStringExtra("result"))

        val peer = Keys.generate().publicKey().toHex()
        val cipher = approve(launch("nip44_encrypt", "secret text", pubkey = peer)).getStringExtra("result")!!
        // Decrypting the ciphertext with the same peer returns the original text, so both calls
        // went through the same signer key.
        assertEquals("secret text", approve(launch("nip44_decrypt", cipher, pubkey = peer)).getStringExtra("result"))
    }

    @Test
    fun `a private zap is decrypted through the signer and only a signed kind-9733 request counts`() {
        val pairing = pair()
        val sender = Keys.generate()
        // The sender addresses a private zap request to the signer's public key with the message
        // "for you"; approving returns its decrypted inner event.
        val zap = nip57PrivateZapRequest(ZapRequestData(signer.keys.publicKey(), listOf(relay.url)).message("for you"), sender)
        val inner = Event.fromJson(approve(launch("decrypt_zap_event", zap.asJson())).getStringExtra("result")!!)
        assertEquals(sender.publicKey().toHex(), inner.author().toHex())
        assertEquals("for you", inner.content())

        // What the signer decrypts must be a kind-9733 event whose signature holds.
        val other = Keys.generate()
        // validate skips the screen: it encrypts plaintext with NIP-04 from other to the signer,
        // wraps it as a Forward from other, and runs decryptAndValidate in a session on the
        // pairing.
        fun validate(plaintext: String) = runBlocking {
            val payload = nip04Encrypt(other.secretKey(), signer.keys.publicKey(), plaintext)
            val forward = ZapDecodeResult.Forward(other.publicKey().toHex(), payload, "")
            HeartwoodSession.withClient(pairing) { PrivateZap.decryptAndValidate(it, forward) }.result
        }
        val refused = HeartwoodResult.Failure(HeartwoodError.InvalidInput("not a signed private zap request"))
        // A valid signature is not enough when the kind is 1.
        assertEquals(refused, validate(EventBuilder.textNote("hi").signWithKeys(other).asJson()))
        // Replacing the content after signing keeps kind 9733 but breaks the signature, and it is
        // refused the same way.
        val forged = EventBuilder(Kind(9733u), "hi").signWithKeys(other).asJson().replace("\"hi\"", "\"hello\"")
        assertEquals(refused, validate(forged))

        // A zap that does not decode is refused and logged as the other failed answers are.
        val broken = launch("decrypt_zap_event", EventBuilder.textNote("hi").signWithKeys(sender).asJson())
        broken.binding.approveButton.performClick()
        // A public text note is not a private zap, so approving ends in RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).resultCode)
        assertEquals(Outcome.FAILED to FailureCategory.INVALID_INPUT, log.entries().last().let { it.outcome to it.failureCategory })
    }

    @Test
    fun `remembering for an hour answers the same kind of request without the screen and logs it`() {
        pair()
        val first = launch("sign_event", NOTE)
        // Choosing the HOUR lifetime before approving stores a grant bound to the identity that
        // signed.
        first.binding.approvalLifetimePicker.setSelection(ApprovalLifetime.HOUR.ordinal)
        approve(first)
        assertEquals(signer.pubkeyHex, store.permission(CALLER).boundIdentityPubkeyHex)

        val second = launch("sign_event", NOTE)
        waitUntil { second.isFinishing }
        // The approve button is never found, so the approval screen never appeared for the second
        // request.
        assertNull(second.findViewById<View>(R.id.approveButton))
        assertEquals(Activity.RESULT_OK, shadowOf(second).resultCode)
        assertEquals(listOf(Outcome.SIGNED, Outcome.SIGNED), log.entries().map { it.outcome })

        // The grant covers "this kind of request": a reaction asks again, starting at the identity the app
        // names as its current user, with the hint that the app moves to it.
        val laptop = Keys.generate().publicKey()
        // A second pairing, Laptop, gives the picker another identity to move to.
        store.addPairing(BunkerUri(laptop.toHex(), listOf(relay.localhostUrl), null), "Laptop")
        val reaction = start(request("sign_event", """{"kind":7,"content":"+","tags":[]}""").putExtra("current_user", laptop.toBech32())).get()
        assertFalse(reaction.isFinishing)
        // Pending main-thread work runs before the picker is read.
        ShadowLooper.idleMainLooper()
        assertEquals("Laptop", reaction.binding.identityPicker.selectedItem)
        assertEquals(View.VISIBLE, reaction.binding.identityRebindHint.visibility)
    }

    @Test
    fun `decline is RESULT_CANCELED and logged as REJECTED_USER, and deny always refuses at once`() {
        pair()
        val declined = launch("get_public_key")
        declined.binding.declineButton.performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).resultCode)
        // Declining also sets rejected=true in the result intent.
        assertTrue(shadowOf(declined).resultIntent.getBooleanExtra("rejected", false))
        assertEquals(Outcome.REJECTED_USER, log.entries().single().outcome)

        // Deny always stores DENIED for CALLER, after which a request finishes at once, canceled,
        // without reaching the signer.
        launch("get_public_key").binding.denyAlwaysLink.performClick()
        assertEquals(AppPermissionState.DENIED, store.permission(CALLER).state)
        val refused = launch("sign_event", NOTE)
        assertTrue(refused.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)
        assertTrue(signer.requests.isEmpty())
    }

    @Test
    fun `no pairing and invalid requests are refused with their errors`() {
        // Without a pairing the request is refused with the not-paired toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(launch("get_public_key")).resultCode)
        assertEquals(app.getString(R.string.error_not_paired), ShadowToast.getTextOfLatestToast())

        pair()
        // An unknown type, a missing pubkey, an id over the limit.
        listOf(launch("sign_in"), launch("nip44_encrypt", "text"), launch("get_public_key", id = "x".repeat(257))).forEach {
            assertEquals(Activity.RESULT_CANCELED, shadowOf(it).resultCode)
            assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast())
        }
        // One not-paired toast plus three generic ones makes four.
        assertEquals(4, ShadowToast.shownToastCount())
    }

    @Test
    fun `a batch approved one by one returns every answer in order`() {
        pair()
        val peer = Keys.generate().publicKey().toHex()
        val activity = batch(
            request("sign_event", NOTE, id = "a"),
            request("sign_event", """{"kind":7,"content":"+","tags":[]}""", id = "b"),
            request("nip44_encrypt", "hi", peer, id = "c"),
        )
        // The sender equals CALLER, so the batch stays attributed and the caller note is hidden.
        assertEquals("Request 1 of 3", activity.binding.batchPosition.text.toString())
        assertEquals(View.GONE, activity.binding.batchCallerNote.visibility)

        val results = answerAll(activity)
        assertEquals(listOf("a", "b", "c"), results.map { it.id })
        // Both sign_event answers carry a 128-character signature, also given as result; the
        // encrypt answer has no signature.
        results.take(2).forEach { assertEquals(128, it.signature!!.length); assertEquals(it.signature, it.result) }
        assertNull(results[2].signature)
        assertTrue(results.all { it.`package` == app.packageName && it.result != null })
        // Every answered request is logged, three in all.
        assertEquals(3, log.entries().size)

        // Back on a later request of a batch closes the screen, as on the first.
        val backed = batch(request("get_public_key", id = "x"), request("get_public_key", id = "y"))
        // The approve click moves on to request 2 before back is tried.
        backed.binding.approveButton.performClick()
        assertEquals("Request 2 of 2", backed.binding.batchPosition.text.toString())
        backed.onBackPressedDispatcher.onBackPressed()
        assertTrue(backed.isFinishing)
    }

    @Test
    fun `an unattributed batch is served once, a declined request is rejected`() {
        pair()
        val activity = batch(request("get_public_key", id = "a"), request("get_public_key", id = "b"), sender = null)
        // With no referrer the batch cannot be tied to CALLER, so it shows the caller note and
        // offers no remember controls.
        assertEquals(View.VISIBLE, activity.binding.batchCallerNote.visibility)
        assertEquals(View.GONE, activity.binding.nativePermissionControls.visibility)
        // Chosen before the batch formed, the lifetime is still not kept.
        activity.binding.approvalLifetimePicker.setSelection(ApprovalLifetime.ALWAYS.ordinal)

        // Position 1, request b, is declined and comes back with rejected=true and no result.
        val results = answerAll(activity, decline = setOf(1))
        val expected = listOf(NativeSignerResult(app.packageName, "a", signer.pubkeyHex), NativeSignerResult(app.packageName, "b", rejected = true))
        assertEquals(expected, results)
        // No permission is stored, even though ALWAYS was selected.
        assertTrue(store.permissions().isEmpty())
    }

    @Test
    fun `a batch over the limit ends with batch_overflow, one sent for another app is refused`() {
        pair()
        val requests = Array(NativeBatchResults.MAX_REQUESTS) { request("get_public_key", id = "$it") }
        // One first request plus MAX_REQUESTS more exceeds the cap by one, so the batch ends with
        // the overflow toast and an empty results array.
        val overflowing = batch(request("get_public_key"), *requests)
        assertTrue(overflowing.isFinishing)
        assertEquals(app.getString(R.string.batch_overflow, NativeBatchResults.MAX_REQUESTS), ShadowToast.getTextOfLatestToast())
        assertEquals("[]", shadowOf(overflowing).resultIntent.getStringExtra("results"))

        // A sender other than CALLER rejects the whole batch.
        val refused = batch(request("get_public_key"), request("get_public_key"), sender = "com.example.other")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)
        assertTrue(shadowOf(refused).resultIntent.getBooleanExtra("rejected", false))
    }

    @Test
    fun `a web sign_event opens its callback with the signature and is never remembered`() {
        pair()
        // The query carries type, return type, a percent-encoded callback and appName; this
        // browser-style launch has no calling package.
        val activity = web("type=sign_event&returnType=signature&callbackUrl=https%3A%2F%2Fexample.com%2Fcb%3Fsig%3D&appName=Example")
        assertEquals("Example", activity.binding.appValue.text.toString())
        // The caller label names only the callback's host.
        assertEquals(app.getString(R.string.approval_web_return_label, "example.com"), activity.binding.callerLabel.text.toString())
        assertEquals(View.VISIBLE, activity.binding.webOneShotNote.visibility)
        assertEquals(View.GONE, activity.binding.nativePermissionControls.visibility)
        activity.binding.approveButton.performClick()
        waitUntil { activity.isFinishing }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The callback opened is the callbackUrl with the 128-hex signature appended.
        assertTrue(opened.dataString!!.matches(Regex("https://example\\.com/cb\\?sig=[0-9a-f]{128}")))
        // A web request is logged under its appName, and nothing is remembered.
        assertEquals("Example", log.entries().single().callingPackage)
        assertTrue(store.permissions().isEmpty())

        // Nothing on the phone opens the callback.
        shadowOf(app).checkActivities(true)
        web("type=get_public_key&callbackUrl=https://example.com/cb?pk=").binding.approveButton.performClick()
        assertEquals(app.getString(R.string.error_web_callback_unavailable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `returnType=event with gzip is copied as Signer1 and inflates to the signed event`() {
        pair()
        // Without a callbackUrl the result goes to the clipboard.
        val activity = web("type=sign_event&returnType=event&compressionType=gzip")
        assertEquals(app.getString(R.string.approval_web_clipboard_caller), activity.binding.callerLabel.text.toString())
        activity.binding.approveButton.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(app.getString(R.string.web_result_copied), ShadowToast.getTextOfLatestToast())
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied.startsWith("Signer1"))
        // Removing the Signer1 prefix leaves Base64 of gzip data, which is inflated here back to
        // event JSON.
        val json = GZIPInputStream(Base64.getDecoder().decode(copied.removePrefix("Signer1")).inputStream()).reader().readText()
        val event = Event.fromJson(json)
        assertTrue(event.verify())
        // hello is NOTE's content, so the copied event is the one that was asked for.
        assertEquals("hello", event.content())
    }

    @Test
    fun `a malformed web request is refused`() {
        pair()
        // An unknown returnType; a callback that is no web address.
        listOf("type=sign_event&returnType=json", "type=sign_event&callbackUrl=intent%3A%2F%2Fscan").forEach {
            val refused = web(it)
            assertTrue(refused.isFinishing)
            assertEquals(app.getString(R.string.error_invalid_web_request), ShadowToast.getTextOfLatestToast())
        }
        // Refused web requests never reach the log.
        assertTrue(log.entries().isEmpty())
    }

    private companion object {
        /**
         * CALLER is the default calling package; NOTE is a minimal kind-1 note with content hello
         * and no tags.
         */
        const val CALLER = "com.example.app"
        const val NOTE = """{"kind":1,"content":"hello","tags":[]}"""
    }
}
