package dev.dorvevel.cambium.unlock

import kotlinx.serialization.Serializable

/** A board this phone can unlock: what the hand-off gave and where its slot secret is kept. */
@Serializable
data class UnlockEnrolment(
    /** The pairing the board was enrolled from. */
    val pairingPubkeyHex: String,
    val boardLabel: String,
    /** The key the board signs its hand-off and requests with. */
    val boardPubkeyHex: String,
    val relays: List<String>,
    val slotId: Long,
    /** The phone's key for this board: requests are sealed to it. */
    val enrolmentSecretKeyHex: String,
    /** Alias of the Android Keystore key that encrypts the slot secret. */
    val secretAlias: String,
    /** IV and ciphertext of the slot secret, base64. */
    val sealedSecret: String,
    val lastHeardMillis: Long,
    /** The network the board named in its last request. */
    val lastNetwork: String? = null,
)
