/*
 * Ranks pairings by their displayLabel() values in natural order.
 */
package dev.dorvevel.cambium

import dev.dorvevel.cambium.pairing.Pairing
import dev.dorvevel.cambium.signer.displayLabel

// Sorts pairings by their display label.
class RenderPairingsListComparator : Comparator<Pairing> {
    /**
     * Pairings sharing a label compare as zero.
     */
    override fun compare(a: Pairing, b: Pairing): Int =
        compareValues(a.displayLabel(), b.displayLabel())
}
