/*
 * Builds the connected-apps section of the main screen and the dialogs that change one app's
 * stored grant. Each row comes from pairingStore.permissions(), keyed by package name. Each edit
 * either writes a new AppPermission through pairingStore or forgets the grant, then calls render,
 * which redraws every section of the main screen. editApp sends the chosen item on to
 * editDuration, editIdentity, the scope editor or forgetting.
 */
package dev.dorvevel.cambium

import android.text.format.DateFormat
import android.view.View
import android.widget.ArrayAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dev.dorvevel.cambium.databinding.ItemConnectedAppBinding
import dev.dorvevel.cambium.pairing.AppPermission
import dev.dorvevel.cambium.pairing.AppPermissionState
import dev.dorvevel.cambium.pairing.ApprovalLifetime
import dev.dorvevel.cambium.pairing.PermissionScopeEditor
import dev.dorvevel.cambium.signer.displayLabel

// One row per remembered app, ordered by the app's display name.
internal fun MainActivity.renderConnectedApps() {
    // Read once per render; the empty note shows only when no app has a stored permission.
    val permissions = pairingStore.permissions()
    binding.connectedAppsContainer.removeAllViews()
    binding.connectedAppsEmpty.visibility = if (permissions.isEmpty()) View.VISIBLE else View.GONE
    // Each package is paired with its display name and a one-element list, sorted by the
    // comparator, then unpacked again with single().
    permissions.keys
        .map { packageName -> packageManager.displayNameFor(packageName) to listOf(packageName) }
        .sortedWith(RenderConnectedAppsComparator())
        .forEach { (label, packages) ->
            val packageName = packages.single()
            val permission = permissions.getValue(packageName)
            val row = ItemConnectedAppBinding.inflate(layoutInflater, binding.connectedAppsContainer, true)
            // When the display name equals the package name, a single line avoids showing it
            // twice.
            row.appPackageValue.text = if (label == packageName) packageName else "$label\n$packageName"
            row.appStateValue.setText(
                if (permission.state == AppPermissionState.APPROVED) R.string.connected_apps_state_approved
                else R.string.connected_apps_state_denied,
            )
            // The bound key shows as its pairing's label when a pairing matches, as raw hex when
            // none does, and as empty text when no identity is bound.
            row.appIdentityValue.text = pairingStore.pairings()
                .firstOrNull { it.signerPubkeyHex == permission.boundIdentityPubkeyHex }?.displayLabel()
                ?: permission.boundIdentityPubkeyHex.orEmpty()
            // An inactive grant shows as expired whatever its expiry time; only active grants show
            // no-expiry or their end date and time.
            val expiry = when {
                !permission.isActive() -> getString(R.string.approval_expired)
                permission.expiresAtMillis == null -> getString(R.string.approval_no_expiry)
                else -> getString(
                    R.string.approval_until,
                    DateFormat.getMediumDateFormat(this).format(permission.expiresAtMillis) + " " +
                        DateFormat.getTimeFormat(this).format(permission.expiresAtMillis),
                )
            }
            row.appPermissionDetail.text = expiry + "\n" + PermissionScopeEditor.summary(this, permission.scope)
            row.editAppButton.setOnClickListener { editApp(packageName, permission) }
            // Forgetting from the row asks for no confirmation.
            row.forgetButton.setOnClickListener {
                pairingStore.forgetPermission(packageName)
                render()
            }
        }
}

private fun MainActivity.editApp(packageName: String, permission: AppPermission) {
    val choices = arrayOf(
        getString(R.string.app_edit_duration),
        getString(R.string.app_edit_identity),
        getString(R.string.app_edit_scope),
        getString(R.string.app_ask_again_confirm),
    )
    val dialog = MaterialAlertDialogBuilder(this)
        .setTitle(packageManager.displayNameFor(packageName))
        .setItems(choices) { _, which ->
            when (which) {
                // The indexes follow the choices array: 0 is duration, 1 is identity, 2 is scope,
                // and any other index (3) forgets the grant.
                0 -> editDuration(packageName, permission)
                1 -> editIdentity(packageName, permission)
                // The scope editor hands back a new scope, which is stored with the rest of the
                // grant unchanged.
                2 -> PermissionScopeEditor.show(this, permission.scope) { scope ->
                    pairingStore.setPermission(packageName, permission.copy(scope = scope))
                    render()
                }
                // Dropping the grant makes the app ask again on its next request.
                else -> {
                    pairingStore.forgetPermission(packageName)
                    render()
                }
            }
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
    reserveDialogActions(dialog)
}

private fun MainActivity.editDuration(packageName: String, permission: AppPermission) {
    val lifetimes = ApprovalLifetime.entries
    // These labels must stay in the same order as ApprovalLifetime.entries, because the chosen
    // index picks the lifetime directly.
    val labels = arrayOf(R.string.approval_once, R.string.approval_hour, R.string.approval_day, R.string.approval_always)
        .map(::getString).toTypedArray()
    val dialog = MaterialAlertDialogBuilder(this)
        .setTitle(R.string.app_update_duration_confirm)
        .setItems(labels) { _, which ->
            val identity = permission.boundIdentityPubkeyHex
            // ONCE keeps no grant, so the app is asked again.
            val renewed = identity?.let { lifetimes[which].permission(it, permission.scope) }
            // A grant with no bound identity can't be renewed, so renewed is null and the grant is
            // forgotten. The same happens when the chosen lifetime returns no permission.
            if (renewed == null) pairingStore.forgetPermission(packageName) else pairingStore.setPermission(packageName, renewed)
            render()
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
    reserveDialogActions(dialog)
}

private fun MainActivity.editIdentity(packageName: String, permission: AppPermission) {
    val pairings = pairingStore.pairings().sortedWith(ChangeAppIdentityComparator())
    // The adapter shows the labels in sorted order, so the index it reports points into the same
    // pairings list.
    val adapter = ArrayAdapter(this, R.layout.item_identity_choice, pairings.map { it.displayLabel() })
    val dialog = MaterialAlertDialogBuilder(this)
        .setTitle(R.string.app_edit_identity)
        .setAdapter(adapter) { _, which ->
            val chosen = pairings[which]
            // The change is confirmed before it is stored. Only the bound key changes; copy keeps
            // the scope and expiry.
            confirm(R.string.app_edit_identity, getString(R.string.app_rebind_confirm, chosen.displayLabel())) {
                pairingStore.setPermission(packageName, permission.copy(boundIdentityPubkeyHex = chosen.signerPubkeyHex))
                render()
            }
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
    reserveDialogActions(dialog)
}
