package dev.dorvevel.cambium.nip55

/** A human-readable summary of a request plus optional details. */
data class RequestPresentation(
    val summary: String,
    val details: String?,
)
