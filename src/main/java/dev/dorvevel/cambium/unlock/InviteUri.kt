package dev.dorvevel.cambium.unlock

import java.net.URLDecoder

internal fun isInviteRelayUrl(url: String): Boolean {
    if (!(url.startsWith("wss://") || url.startsWith("ws://localhost"))) return false
    if (url.length !in 7..256) return false
    if (url.any(Char::isWhitespace)) return false
    return true
}

/**
 * A board's enrolment invite, shown by the board as a QR code:
 * `unlock-invite://<rendezvous>?exp=<unix seconds>&relay=<url>[&relay=<url>...]`, values URL-encoded.
 */
data class InviteUri(
    val rendezvous: String,
    val expiresAtSecs: Long,
    /** Only the relays that pass [isInviteRelayUrl]; empty when none does. */
    val relays: List<String>,
) {
    companion object {
        private const val PREFIX = "unlock-invite://"

        /** Null when [text] is not an invite. */
        fun parse(text: String): InviteUri? {
            val rest = text.trim().takeIf { it.startsWith(PREFIX) }?.removePrefix(PREFIX) ?: return null
            val params = runCatching {
                rest.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.map {
                    it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
            }.getOrNull() ?: return null
            return InviteUri(
                rendezvous = rest.substringBefore('?').takeIf { it.isNotEmpty() } ?: return null,
                expiresAtSecs = params.lastOrNull { it.first == "exp" }?.second?.toLongOrNull() ?: return null,
                relays = params.filter { it.first == "relay" }.map { it.second }.filter(::isInviteRelayUrl),
            )
        }
    }
}
