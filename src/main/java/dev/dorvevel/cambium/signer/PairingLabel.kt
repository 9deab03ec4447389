package dev.dorvevel.cambium.signer

import dev.dorvevel.cambium.pairing.Pairing

/** The label when one is set, else a short form of the signer key. */
fun Pairing.displayLabel(): String =
    label?.takeIf { it.isNotBlank() } ?: "${signerPubkeyHex.take(8)}…${signerPubkeyHex.takeLast(4)}"
