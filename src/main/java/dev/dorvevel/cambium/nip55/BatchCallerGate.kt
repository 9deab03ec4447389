package dev.dorvevel.cambium.nip55

/**
 * Decides how a batch request is served, based on who receives the result and which caller the
 * request is attributed to. Pure logic so it can be unit-tested without an Android runtime.
 */
object BatchCallerGate {
    /**
     * Remembered permissions apply only when sender and recipient are exactly equal strings. Every
     * other mismatch falls through to REJECT.
     */
    fun decide(resultRecipient: String?, attributedSender: String?): Decision = when {
        // No known recipient for the result: fail closed.
        resultRecipient == null -> Decision.REJECT
        // No attributed sender: serve this request once without using remembered permissions.
        attributedSender == null -> Decision.ONE_SHOT
        // The attributed sender is the recipient: remembered permissions apply.
        attributedSender == resultRecipient -> Decision.REMEMBERED_PERMISSION
        // Sender and recipient differ: refuse.
        else -> Decision.REJECT
    }

    enum class Decision {
        REMEMBERED_PERMISSION,
        ONE_SHOT,
        REJECT,
    }
}
