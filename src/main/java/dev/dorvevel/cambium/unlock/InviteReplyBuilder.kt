/*
 * Turns a parsed invite into the two tags a reply carries.
 */
package dev.dorvevel.cambium.unlock

object InviteReplyBuilder {
    /**
     * Expiry is sent as decimal Unix seconds text, in that order after h.
     */
    fun tags(invite: InviteUri): List<Pair<String, String>> =
        listOf("h" to invite.rendezvous, "expiration" to invite.expiresAtSecs.toString())
}
