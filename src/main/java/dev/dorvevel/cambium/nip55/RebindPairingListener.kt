package dev.dorvevel.cambium.nip55

import android.view.View
import android.widget.AdapterView
import dev.dorvevel.cambium.pairing.Pairing

/**
 * Refreshes the rebind hint when the user picks a different pairing in the rebind dropdown.
 */
internal class RebindPairingListener(
    private val boundPairing: Pairing,
    private val pairings: List<Pairing>,
    private val activity: SignerActivity,
) : AdapterView.OnItemSelectedListener {

    /**
     * Android also calls this for the initial selection, so the hint is set without any user
     * action; the position is passed on unchanged.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) =
        activity.updateRebindHint(boundPairing, pairings, position)

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
