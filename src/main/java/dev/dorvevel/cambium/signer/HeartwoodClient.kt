package dev.dorvevel.cambium.signer

/**
 * NIP-46 client. Library-agnostic interface; this is the surface the rest of
 * the app talks to for signing and NIP-44/NIP-04 reads and writes.
 */
interface HeartwoodClient {

    /** Connect to the signer described by [bunkerUri] using the client key
     *  [clientSecretKeyHex]. Failures are wrapped in [HeartwoodError]. */
    suspend fun connect(bunkerUri: String, clientSecretKeyHex: String): HeartwoodResult<String>

    /** Lightweight proof that the existing channel can still round-trip. */
    suspend fun ping(): HeartwoodResult<String> = getPublicKey()

    /** Close the session. */
    fun disconnect()

    /** Apply the signer's declared relay set to the active session. */
    suspend fun switchRelays(): RelaySwitchResult = RelaySwitchResult.Unchanged

    /** Round-trip a signer RPC; returns the signer's `result` string or
     *  surfaces any `error` message as a [HeartwoodError]. */
    suspend fun getPublicKey(): HeartwoodResult<String>
    /**
     * Each call is one signer round trip; an `error` reply comes back as a Failure result, not as
     * a thrown exception.
     */
    suspend fun signEvent(eventJson: String): HeartwoodResult<String>
    /**
     * NIP-44 is the current encryption scheme; the NIP-04 pair below is the legacy one.
     */
    suspend fun nip44Encrypt(pubkeyHex: String, content: String): HeartwoodResult<String>
    /**
     * A Protocol failure mentioning "decryption failed" counts as deterministic in
     * isDeterministicDecryptFailure.
     */
    suspend fun nip44Decrypt(pubkeyHex: String, content: String): HeartwoodResult<String>
    suspend fun nip04Encrypt(pubkeyHex: String, content: String): HeartwoodResult<String>
    suspend fun nip04Decrypt(pubkeyHex: String, content: String): HeartwoodResult<String>
}
