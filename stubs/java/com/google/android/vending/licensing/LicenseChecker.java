/*
 * Refuses every check at once, never querying Google Play.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence service, which is outside code and can't be had here. It always
 * refuses: every check answers dontAllow.
 */
public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
