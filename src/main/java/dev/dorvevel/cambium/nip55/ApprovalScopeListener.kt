/*
 * Keeps a three-position approval scope picker in step with a shared selected scope and the last
 * committed choice index. Position 0 clears the scope, position 1 takes the request's own scope,
 * and position 2 opens an editor seeded with the current scope or, if none, the request's scope.
 * The Ref holders come from the caller, so writes here are visible to whoever created them.
 */
package dev.dorvevel.cambium.nip55

import android.view.View
import android.widget.AdapterView
import androidx.core.view.isVisible
import dev.dorvevel.cambium.pairing.PermissionScope
import dev.dorvevel.cambium.pairing.PermissionScopeEditor
import kotlin.jvm.internal.Ref

/**
 * Tracks the approval scope picker: the selected scope, the last picker choice
 * index (so cancelling the editor reverts to it), and the request whose default
 * scope is offered.
 */
internal class ApprovalScopeListener(
    private val selectedScope: Ref.ObjectRef<PermissionScope?>,
    private val lastScopeChoice: Ref.IntRef,
    private val request: Nip55Request,
    private val activity: SignerActivity,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            0 -> {
                selectedScope.element = null
                lastScopeChoice.element = 0
            }

            1 -> {
                selectedScope.element = request.permissionScope()
                lastScopeChoice.element = 1
            }

            // The index is recorded only in onSave, so a cancel can still reselect the earlier
            // choice.
            2 -> {
                PermissionScopeEditor.show(
                    activity,
                    selectedScope.element ?: request.permissionScope(),
                    onCancel = {
                        // Revert the picker to the choice in effect before the editor opened.
                        activity.binding.approvalScopePicker.setSelection(lastScopeChoice.element)
                    },
                    onSave = { scope ->
                        selectedScope.element = scope
                        lastScopeChoice.element = 2
                        activity.binding.approvalScopeSummary.apply {
                            isVisible = true
                            text = PermissionScopeEditor.summary(activity, scope)
                        }
                    },
                )
            }
        }
        // For position 2 this shows the scope from before editing; onSave updates the summary
        // again when it runs.
        activity.binding.approvalScopeSummary.text =
            PermissionScopeEditor.summary(activity, selectedScope.element)
        // Hidden whenever no scope is set, as after choosing position 0.
        activity.binding.approvalScopeSummary.isVisible = selectedScope.element != null
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
