package dev.dorvevel.cambium.applock

/**
 * The in-app lock-screen rule, decided entirely with plain device-independent arithmetic so the
 * cadence is testable without a screen, a biometric, or an Android runtime. The lock decision is the
 * time arithmetic alone.
 */
public object AppLock {

    /**
     * How long after a successful authentication the app stays unlocked.
     */
    public const val GRACE_WINDOW_MILLIS: Long = 60_000L

    /**
     * Whether to lock now.
     *
     * @param lastAuthenticatedAtMillis The last successful authentication, or null if the user has
     *   not yet authenticated this process lifetime. null means the app is locked.
     * @param nowMillis The current time.
     * @param graceWindowMillis The unlocked window, [GRACE_WINDOW_MILLIS] by default.
     *
     * @return true if the app should lock (prompt for authentication); false if it is still within
     *   the grace window. A last-authenticated time in the future (clock skew) is treated as locked.
     */
    public fun requiresAuthentication(
        lastAuthenticatedAtMillis: Long?,
        nowMillis: Long,
        graceWindowMillis: Long = GRACE_WINDOW_MILLIS,
    ): Boolean {
        // A missing authentication time locks before any arithmetic, so a fresh process always
        // prompts.
        if (lastAuthenticatedAtMillis == null) return true

        // For example, authenticating at 1_000 and checking at 61_000 gives 60_000, which is still
        // unlocked because the range includes its end. At 61_001 the app locks.
        val elapsed = nowMillis - lastAuthenticatedAtMillis
        // Unlocked only within the window; a negative elapsed time (auth recorded in the future)
        // fails closed, as does a window that has fully elapsed.
        return elapsed !in 0L..graceWindowMillis
    }
}
