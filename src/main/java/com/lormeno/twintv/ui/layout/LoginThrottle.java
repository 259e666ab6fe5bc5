package com.lormeno.twintv.ui.layout;

import android.text.format.Time;

/**
 * Logic class that handles failed login attempts for rate limiting
 */
public final class LoginThrottle {

	/**
	 * Created lazily on first use and then shared.
	 */
	static LoginThrottle instance;
	int maxFailures = 3;
	/**
	 * Three failures in a row lock out for 600 seconds, i.e. 10 minutes.
	 */
	int lockoutSeconds = 600;

	int failureCount = 0;
	Time lockoutUntil = new Time();

	private LoginThrottle() {
		// Starts at now, so there is no initial lockout.
		this.lockoutUntil.setToNow();
	}

	public static LoginThrottle getInstance() {
		if (instance == null) {
			instance = new LoginThrottle();
		}
		return instance;
	}

	/**
	 * @return true when currently locked out.
	 */
	public boolean isLockedOut() {
		Time n = new Time();
		n.setToNow();
		return n.before(this.lockoutUntil);
	}

	/**
	 * Compares attempted password with real password, and handles accordingly.
	 *
	 * @param attempt
	 *            the attempted password
	 * @param real
	 *            the real password
	 * @return true when attempt and real are same
	 */
	public boolean checkAttempt(String attempt, String real) {
		// attempt must not be null. The lockout is not checked here; callers use isLockedOut.
		boolean result = attempt.equals(real);
		if (result) {
			this.failureCount = 0;
		} else {
			this.failureCount++;
			if (this.failureCount >= this.maxFailures) {
				this.lockoutUntil = new Time();
				this.lockoutUntil.setToNow();
				// normalize carries the overflow: 10:05:30 plus 600 seconds becomes 10:15:30.
				this.lockoutUntil.second += this.lockoutSeconds;
				this.lockoutUntil.normalize(true);
				this.failureCount = 0;
			}
		}
		return result;
	}
}
