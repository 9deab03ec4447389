/*
 * Keeps an AlertDialog's button row from being clipped by giving explicit heights to the row and
 * its enclosing panel. It finds the row through the positive button, or the negative one if there
 * is none. It returns without effect when neither button exists or the parent views are not of the
 * expected types. Sizing runs once via post after the current layout, and again on every layout
 * change of the row, so the heights follow later re-measures.
 */
package dev.dorvevel.cambium

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

fun reserveDialogActions(dialog: AlertDialog) {
    val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        ?: dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        ?: return

    val actionRow = positive.parent as? LinearLayout ?: return
    val dialogReply = actionRow.parent as? View ?: return

    // Sizes the button row and its enclosing panel so that every visible
    // button fits, re-run after each layout pass.
    fun reserveActionSpace() {
        val actions = (0 until actionRow.childCount).map(actionRow::getChildAt)
        val visibleActions = actions.filter { child ->
            child.visibility == View.VISIBLE && child.measuredHeight > 0
        }
        if (visibleActions.isEmpty()) return

        fun margins(view: View): Int {
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            return (params?.topMargin ?: 0) + (params?.bottomMargin ?: 0)
        }

        // Vertical rows stack their buttons, so heights and margins add up, while horizontal rows
        // need only the tallest. For example, two 48px buttons with 4px top and bottom margins
        // need 112 when vertical and 56 when horizontal, plus the row's padding.
        val requiredButtonRow = actionRow.paddingTop + actionRow.paddingBottom + when {
            actionRow.orientation == LinearLayout.VERTICAL ->
                visibleActions.sumOf { child -> child.measuredHeight + margins(child) }
            else -> visibleActions.maxOf { child -> child.measuredHeight + margins(child) }
        }

        // Lowest bottom edge of the visible buttons, including their bottom margins.
        val renderedButtonRow = visibleActions.maxOf { child ->
            val params = child.layoutParams as? ViewGroup.MarginLayoutParams
            child.bottom + (params?.bottomMargin ?: 0)
        } + actionRow.paddingBottom
        // Taking the larger value also covers buttons already laid out lower than their measured
        // sizes alone would suggest.
        val reservedButtonRow = maxOf(requiredButtonRow, renderedButtonRow)
        val requiredDialogReply =
            dialogReply.paddingTop + reservedButtonRow + dialogReply.paddingBottom

        // Each write is guarded by an inequality check, because reassigning layoutParams requests
        // another layout, which fires the listener again; skipping unchanged values stops an
        // endless layout loop.
        if (actionRow.layoutParams.height != reservedButtonRow) {
            actionRow.layoutParams = actionRow.layoutParams.apply {
                height = reservedButtonRow
            }
        }
        if (dialogReply.minimumHeight != requiredDialogReply) {
            dialogReply.minimumHeight = requiredDialogReply
        }
        if (dialogReply.layoutParams.height != requiredDialogReply) {
            dialogReply.layoutParams = dialogReply.layoutParams.apply {
                height = requiredDialogReply
            }
        }
    }

    actionRow.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        reserveActionSpace()
    }
    actionRow.post(::reserveActionSpace)
}
