package dev.dorvevel.cambium.nip55

/**
 * An incoming NIP-55 request: the raw intent, its parsed form if parsing succeeded, and the
 * transport it arrived on.
 */
data class IncomingNip55Request(
    val raw: RawSignerIntent,
    val parsed: Nip55Request?,
    val transport: Nip55Transport,
    val webError: WebRequestError? = null,
)
