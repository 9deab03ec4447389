/*
 * Wraps a base comparator and breaks only its ties by ascending sequence, so messages it ranks
 * equal fall into lower-sequence-first order.
 */
package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.signer.SessionRegistry.Message

class MessagePriorityThenSequenceComparator(
    private val base: Comparator<Message>,
) : Comparator<Message> {
    override fun compare(left: Message, right: Message): Int {
        val priority = base.compare(left, right)
        return when {
            priority != 0 -> priority
            else -> compareValues(left.sequence, right.sequence)
        }
    }
}
