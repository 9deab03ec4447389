package dev.dorvevel.cambium.pairing

/** A comma list of event kinds (0..65535) as a set; null when any entry is not one. */
fun parseEventKinds(text: String): Set<Int>? =
    text.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { part ->
        part.toIntOrNull()?.takeIf { it in 0..65_535 } ?: return null
    }.toSet().takeIf { it.isNotEmpty() }
