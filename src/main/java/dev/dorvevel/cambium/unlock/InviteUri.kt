package dev.dorvevel.cambium.unlock

internal fun isInviteRelayUrl(url: String): Boolean {
    if (!(url.startsWith("wss://") || url.startsWith("ws://localhost"))) return false
    if (url.length !in 7..256) return false
    if (url.any(Char::isWhitespace)) return false
    return true
}
