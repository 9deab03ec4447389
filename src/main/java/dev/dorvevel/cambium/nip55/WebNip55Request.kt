package dev.dorvevel.cambium.nip55

/**
 * Returns true when a request arrives via the NativeApp transport, whose calling
 * package may be used for permission checks.
 */
val Nip55Transport.canUsePackagePermission: Boolean
    get() = this is Nip55Transport.NativeApp
