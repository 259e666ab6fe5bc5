/*
 * Tests the login throttle, which is fetched through getInstance: three wrong PINs in a row lock
 * it out, and a right PIN between wrong ones starts the count again.
 */
package com.lormeno.twintv.ui.layout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginThrottleTest {

    @Before
    public void freshThrottle() {
        // Clearing the static instance makes getInstance build a new throttle, so wrong attempts
        // from an earlier test never count toward this one.
        LoginThrottle.instance = null;
    }

    @Test
    public void threeWrongPinsInARowLockOut() {
        LoginThrottle throttle = LoginThrottle.getInstance();
        assertFalse(throttle.checkAttempt("0000", "1234"));
        assertFalse(throttle.checkAttempt("1111", "1234"));
        assertFalse(throttle.isLockedOut());
        assertFalse(throttle.checkAttempt("2222", "1234"));
        assertTrue(throttle.isLockedOut());
    }

    @Test
    public void aRightPinStartsTheCountAgain() {
        LoginThrottle throttle = LoginThrottle.getInstance();
        throttle.checkAttempt("0000", "1234");
        throttle.checkAttempt("1111", "1234");
        // The right PIN returns true and resets the count, so the one wrong PIN after it is only
        // the first of a new run.
        assertTrue(throttle.checkAttempt("1234", "1234"));
        throttle.checkAttempt("2222", "1234");
        assertFalse(throttle.isLockedOut());
    }
}
