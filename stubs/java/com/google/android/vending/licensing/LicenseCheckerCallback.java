/*
 * Receives a licence check's outcome.
 */
package com.google.android.vending.licensing;

/**
 * Stand-in for the licence service's answer callback (see LicenseChecker).
 */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
