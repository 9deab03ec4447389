package dev.dorvevel.cambium.unlock

/**
 * Event kinds of the unlock messages (README lists them). They sit in the ephemeral range, like NIP-46:
 * relays pass them on to listeners without keeping them.
 */
internal object UnlockKinds {
    /** Phone to board: answers an invite; tags from [InviteReplyBuilder], author = the enrolment key. */
    const val REPLY: UShort = 24160u

    /** Board to phone: a [HandOffEnvelope], tag `p` = the enrolment key. */
    const val HAND_OFF: UShort = 24161u

    /** Phone to board: the user kept the hand-off; content = the slot id, tag `p` = the board key. */
    const val CONFIRMED: UShort = 24162u
}
