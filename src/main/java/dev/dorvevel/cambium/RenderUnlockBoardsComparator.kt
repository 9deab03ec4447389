/*
 * Orders unlock enrolments by boardLabel in natural order.
 */
package dev.dorvevel.cambium

import dev.dorvevel.cambium.unlock.UnlockEnrolment

class RenderUnlockBoardsComparator : Comparator<UnlockEnrolment> {
    /**
     * Equal board labels compare as zero.
     */
    override fun compare(a: UnlockEnrolment, b: UnlockEnrolment): Int =
        compareValues(a.boardLabel, b.boardLabel)
}
