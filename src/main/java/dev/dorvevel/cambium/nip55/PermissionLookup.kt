package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.pairing.AppPermission
import dev.dorvevel.cambium.pairing.PairingStore

/**
 * Adapter from a [PairingStore] to a (callingPackage) -> AppPermission lookup.
 */
internal class PermissionLookup(private val store: PairingStore) : (String) -> AppPermission {
    /**
     * Nothing is cached here, so each lookup reads the store's current permission.
     */
    override fun invoke(callingPackage: String): AppPermission = store.permission(callingPackage)
}
