package dev.dorvevel.cambium.signer

/** Wall clock backed by [System.currentTimeMillis]. */
internal object SessionClock : () -> Long {
    /**
     * Epoch milliseconds; not monotonic, so it can jump when the system clock changes.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
