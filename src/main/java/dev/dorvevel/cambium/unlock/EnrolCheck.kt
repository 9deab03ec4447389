/*
 * Turns one SHA-256 digest into a four-word phrase and a six-digit code for the user to compare.
 * The digest covers the enrolment key, the hand-off's ephemeral key and its id, joined with
 * colons.
 */
package dev.dorvevel.cambium.unlock

import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * What the user compares with the board before the hand-off is kept. Both sides hash the enrolment key and the
 * hand-off's key and id as each of them saw them, so a relay that swapped the reply or the hand-off makes the
 * two screens differ.
 */
internal object EnrolCheck {
    /**
     * Sixteen entries, one for each 4-bit value, so each nibble indexes a word directly.
     */
    private val WORDS = listOf(
        "amber", "birch", "cedar", "dune", "ember", "fjord", "grove", "heath",
        "inlet", "juniper", "kelp", "larch", "moss", "nettle", "oak", "pine",
    )

    private fun digest(enrolmentPubkeyHex: String, envelope: HandOffEnvelope): ByteArray =
        MessageDigest.getInstance("SHA-256")
            .digest("$enrolmentPubkeyHex:${envelope.ephemeralPubkeyHex}:${envelope.id}".toByteArray())

    /** Four words, one for each 4-bit half of the first two digest bytes. */
    fun words(enrolmentPubkeyHex: String, envelope: HandOffEnvelope): String =
        digest(enrolmentPubkeyHex, envelope).take(2)
            .flatMap { listOf(it.toInt() shr 4 and 0xF, it.toInt() and 0xF) }
            .joinToString(" ") { WORDS[it] }

    /** Six digits: digest bytes 2 to 5 as an unsigned number, modulo one million. */
    fun code(enrolmentPubkeyHex: String, envelope: HandOffEnvelope): String {
        // Reads digest bytes 2 to 5 big-endian and masks away the sign. For example, 0xFFFFFFFF
        // gives 4294967295, which modulo 1000000 is 967295, and a value of 1000 is padded to
        // 001000.
        val number = ByteBuffer.wrap(digest(enrolmentPubkeyHex, envelope), 2, 4).int.toLong() and 0xFFFFFFFFL
        return "%06d".format(number % 1_000_000)
    }
}
