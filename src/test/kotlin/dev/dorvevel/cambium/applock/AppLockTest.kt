/*
 * Checks when AppLock asks to authenticate again: never having authenticated, or an authentication
 * time in the future, always locks, and the default window stays open for exactly 60,000 ms.
 */
package dev.dorvevel.cambium.applock

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppLockTest {
    @Test
    fun `locks unless now is within the grace window after authentication`() {
        assertTrue(AppLock.requiresAuthentication(null, 1_000))
        assertFalse(AppLock.requiresAuthentication(1_000, 1_000))
        assertFalse(AppLock.requiresAuthentication(1_000, 61_000))
        // 61,001 is 60,001 ms after the authentication, one past the default window, so the last
        // open moment is inclusive.
        assertTrue(AppLock.requiresAuthentication(1_000, 61_001))
        // Clock skew: an authentication in the future fails closed.
        assertTrue(AppLock.requiresAuthentication(1_001, 1_000))
        assertTrue(AppLock.requiresAuthentication(1_000, 1_011, graceWindowMillis = 10))
    }
}
