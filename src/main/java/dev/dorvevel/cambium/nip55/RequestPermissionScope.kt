package dev.dorvevel.cambium.nip55

import dev.dorvevel.cambium.pairing.PermissionScope

/** The NIP-55 permission-check method name this request corresponds to. */
fun Nip55Request.permissionMethod(): String = when (this) {
    is Nip55Request.GetPublicKey -> "get_public_key"
    is Nip55Request.SignEvent -> "sign_event"
    is Nip55Request.Nip04Encrypt -> "nip04_encrypt"
    is Nip55Request.Nip04Decrypt -> "nip04_decrypt"
    is Nip55Request.Nip44Encrypt -> "nip44_encrypt"
    is Nip55Request.Nip44Decrypt -> "nip44_decrypt"
    is Nip55Request.DecryptZapEvent -> "decrypt_zap_event"
}

/** The event kind for a SignEvent request, or null if it carries no readable kind or is another request. */
fun Nip55Request.permissionEventKind(): Int? =
    (this as? Nip55Request.SignEvent)?.let { extractEventKind(it.eventJson) }

/** The PermissionScope a grant would need to cover this request. */
fun Nip55Request.permissionScope(): PermissionScope = PermissionScope(
    setOf(permissionMethod()),
    if (this is Nip55Request.SignEvent) {
        // A SignEvent whose kind can't be read still gets a kind set, left empty rather than null;
        // only requests other than SignEvent pass null for the kinds.
        permissionEventKind()?.let { setOf(it) } ?: emptySet()
    } else null,
)
