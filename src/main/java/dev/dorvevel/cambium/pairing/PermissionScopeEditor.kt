/*
 * Builds a readable summary of a PermissionScope and a dialog for editing one. The dialog adds one
 * checkbox per entry in the operations table, each set from the current scope, plus a kinds field
 * that is shown only while sign_event is checked. On save, the checked methods and the parsed
 * kinds become a new scope passed to onSave, and invalid kinds keep the dialog open with an error.
 * Closing the dialog any other way calls onCancel.
 */
package dev.dorvevel.cambium.pairing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dev.dorvevel.cambium.R
import dev.dorvevel.cambium.reserveDialogActions

object PermissionScopeEditor {
    /**
     * Sets both the method names offered and their display order in the summary and the editor.
     */
    private val operations = listOf(
        "sign_event" to R.string.scope_sign,
        "nip04_encrypt" to R.string.scope_nip04_encrypt,
        "nip04_decrypt" to R.string.scope_nip04_decrypt,
        "nip44_encrypt" to R.string.scope_nip44_encrypt,
        "nip44_decrypt" to R.string.scope_nip44_decrypt,
        "decrypt_zap_event" to R.string.scope_zap
    )

    fun summary(context: Context, scope: PermissionScope?): String {
        // A null scope stands for unrestricted access, which differs from a scope with no methods.
        if (scope == null) return context.getString(R.string.approval_scope_all)
        val names = operations
            .filter { it.first in scope.methods }
            .map { context.getString(it.second) }
        if (names.isEmpty()) return context.getString(R.string.scope_summary_none)
        // Kinds are listed only when sign_event is granted and restricted, so kinds {7, 1} add one
        // extra line built from "1, 7".
        val kinds = scope.takeIf { "sign_event" in it.methods }?.signEventKinds?.let {
            context.getString(R.string.scope_summary_kinds, it.sorted().joinToString(", "))
        }
        return (names + listOfNotNull(kinds)).joinToString("\n")
    }

    fun show(
        context: Context,
        current: PermissionScope?,
        onCancel: () -> Unit = {},
        onSave: (PermissionScope) -> Unit
    ) {
        var handled = false
        val density = context.resources.displayMetrics.density
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding((20 * density).toInt(), 0, (20 * density).toInt(), 0)
        }
        content.addView(TextView(context).apply { setText(R.string.scope_editor_body) })

        val checks = linkedMapOf<String, MaterialCheckBox>()
        operations.forEach { (method, labelRes) ->
            val box = MaterialCheckBox(context).apply {
                setText(labelRes)
                // Matches PermissionScope.allows: sign_event with an empty kind set permits
                // nothing, so its box starts unchecked.
                isChecked = when {
                    current == null -> true
                    method !in current.methods -> false
                    method != "sign_event" -> true
                    current.signEventKinds == null -> true
                    else -> current.signEventKinds.isNotEmpty()
                }
                minHeight = (48 * density).toInt()
            }
            checks[method] = box
            content.addView(box)
        }
        val kindsLayout = TextInputLayout(context).apply {
            hint = context.getString(R.string.scope_kinds_label)
        }
        val kindsInput = TextInputEditText(kindsLayout.context).apply {
            hint = context.getString(R.string.scope_kinds_hint)
            setText(current?.signEventKinds?.sorted()?.joinToString(", "))
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            maxLines = 3
        }
        kindsLayout.addView(kindsInput)
        content.addView(kindsLayout)
        val scrollView = ScrollView(context).apply {
            addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Sets the starting visibility, because the listener below reacts only to later changes.
        kindsLayout.visibility = if (checks.getValue("sign_event").isChecked) View.VISIBLE else View.GONE
        checks.getValue("sign_event").setOnCheckedChangeListener { _, checked ->
            kindsLayout.visibility = if (checked) View.VISIBLE else View.GONE
        }

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(R.string.scope_editor_title)
            .setView(scrollView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.save_button, null)
            .create()
        // The positive button's click handler is replaced after the dialog shows so the dialog
        // stays open when validation fails, since a button set through the builder dismisses on
        // any click.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val methods = checks.filterValues { it.isChecked }.keys
                // A blank field, or an unchecked sign_event, gives null kinds, so a saved
                // sign_event then allows every kind.
                val kinds = if ("sign_event" in methods && kindsInput.text?.isNotBlank() == true) {
                    parseEventKinds(kindsInput.text?.toString().orEmpty()).also {
                        // A null parse result is treated as invalid input.
                        if (it == null) {
                            kindsLayout.error = context.getString(R.string.scope_kinds_invalid)
                            fun scrollToError() = scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
                            // Scrolls only once the error text is laid out. Otherwise it waits for
                            // the next layout pass, and the listener removes itself so it runs
                            // once.
                            if (kindsLayout.isLaidOut && !kindsLayout.isLayoutRequested) scrollToError() else kindsLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                                    view.removeOnLayoutChangeListener(this)
                                    scrollToError()
                                }
                            })
                            return@setOnClickListener
                        }
                    }
                } else null
                // Set before dismissing so the dismiss listener does not also report a cancel.
                handled = true
                onSave(PermissionScope(methods = methods, signEventKinds = kinds))
                dialog.dismiss()
            }
        }
        // Any dismissal that does not follow a save, including the cancel button, reports
        // onCancel.
        dialog.setOnDismissListener { if (!handled) onCancel() }
        dialog.show()
        reserveDialogActions(dialog)
    }
}
