package dev.dorvevel.cambium.signer

/**
 * Scheduling class for one signer RPC. Ordering defines precedence:
 *
 * - [INTERACTIVE] is a request the user is waiting on.
 * - [AUTH] is authorization/recovery traffic.
 * - [BACKGROUND] is work without a synchronous dependency.
 * - [MAINTENANCE] is advisory traffic.
 */
enum class HeartwoodRequestPriority(
    internal val rank: Int,
) {
    /**
     * Lower rank means higher precedence, and ranks follow declaration order.
     */
    INTERACTIVE(0),
    AUTH(1),
    BACKGROUND(2),
    MAINTENANCE(3),
}
