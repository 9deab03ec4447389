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

    /** Board to phone: NIP-44 to the enrolment key of `{"key": <hex>, "network": <name>}`, tag `p` = the enrolment key. */
    const val REQUEST: UShort = 24163u

    /** Phone to board: NIP-44 from the enrolment key to the request's key of the slot secret (hex), tag `p` = that key. */
    const val ANSWER: UShort = 24164u

    /** Board to phone: NIP-44 to the enrolment key of `{"unlocked": true|false}`, tag `p` = the enrolment key. */
    const val REPORT: UShort = 24165u
}
