package dev.dorvevel.cambium.signer

/** A signing request whose result is eligible for local caching. */
data class CacheableSign(
    val unsignedEventJson: String,
)
