package com.j.y.daddy.customizer;

import android.app.Activity;

/**
 * SMS and call-log backup and restore (menus 451, 452).
 */
public class SmsBackup extends Activity {
	public static void setSingleChecked(int position) {
	}
}
