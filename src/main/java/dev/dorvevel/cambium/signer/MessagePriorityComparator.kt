/*
 * Orders messages by ascending priorityRank, so a lower rank sorts first and equal ranks compare
 * as ties.
 */
package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.signer.SessionRegistry.Message

class MessagePriorityComparator : Comparator<Message> {
    override fun compare(left: Message, right: Message): Int =
        compareValues(left.priorityRank, right.priorityRank)
}
