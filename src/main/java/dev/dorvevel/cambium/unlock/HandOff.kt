package dev.dorvevel.cambium.unlock

/** A slot secret together with its relays. */
class HandOff(
    val id: Long,
    val slotSecret: ByteArray,
    val relays: List<String>,
) {
    /** Erase the secret from memory. */
    fun wipe() {
        // Zeroes this array in place, so every holder of the same reference sees zeros afterwards.
        slotSecret.fill(0)
    }
}
