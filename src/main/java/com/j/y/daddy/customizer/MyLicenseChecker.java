/*
 * checkLicense hands this object to LicenseChecker.checkAccess as its callback. Each of the three
 * outcomes goes through record, so an application error counts the same as an unlicensed answer.
 * checkLicenseCompleted is set only after the flag has been stored.
 */
package com.j.y.daddy.customizer;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Asks the licence service whether this install is licensed, and records its answer for Main and
 * MainSectionsPagerAdapter: the flag for today, and that the check has completed.
 */
public class MyLicenseChecker implements LicenseCheckerCallback {

	public void checkLicense(Context context) {
		new LicenseChecker(context).checkAccess(this);
	}

	public void allow(int reason) {
		record(true);
	}

	public void dontAllow(int reason) {
		record(false);
	}

	public void applicationError(int errorCode) {
		record(false);
	}

	private void record(boolean licensed) {
		Main.SetCheckLicensePref(licensed);
		Main.checkLicenseCompleted = true;
	}
}
