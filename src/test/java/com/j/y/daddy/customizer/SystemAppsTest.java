/*
 * Drives the system-app screen that Main's tools tab opens, in the two layouts chosen by the menu
 * code. Code "401" lists single .apk files under system/app, and "402" lists app folders from both
 * system/app and system/priv-app. Tab 0 moves the checked apps into the backup folder on the
 * sdcard, and tab 1 copies them back from it. Each action goes through two confirmations and ends
 * with a reboot command that run() waits to see in the shell log. The tests keep one Main and
 * reopen the screen for every step.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;

public class SystemAppsTest extends PhoneTest {
	/**
	 * Backups keep the app or priv-app subfolder they came from, so restore can put each entry
	 * back where it was.
	 */
	private static final String BACKUP = "sdcard/Customizer/SystemAppsBackup/";

	@Test
	public void beginnerRemovesTwoAppsAndRestoresOne() throws Exception {
		Main main = startMain();
		run(open(main, "401"), 0, "Kies.apk", "VideoHub.apk");
		assertFalse(phone("system/app/Kies.apk").exists());
		assertFalse(phone("system/app/VideoHub.apk").exists());
		assertTrue(phone(BACKUP + "app/Kies.apk").isFile());
		assertTrue(phone(BACKUP + "app/VideoHub.apk").isFile());
		// An unchecked app stays in place, so only the named rows are acted on.
		assertTrue(phone("system/app/MusicHub.apk").exists());

		run(open(main, "401"), 1, "VideoHub.apk");
		assertTrue(phone("system/app/VideoHub.apk").isFile());
		assertFalse(phone(BACKUP + "app/VideoHub.apk").exists());
		assertFalse(phone("system/app/Kies.apk").exists());
	}

	@Test
	public void expertRemovesTwoAppsAndRestoresOne() throws Exception {
		Main main = startMain();
		// This app-data folder exists so the test can check that removing Memo also deletes its
		// data on the sdcard.
		phone("sdcard/Android/data/com.sec.android.app.memo").mkdirs();
		run(open(main, "402"), 0, "Memo", "SamsungApps");
		assertFalse(phone("system/app/Memo").exists());
		assertFalse(phone("system/priv-app/SamsungApps").exists());
		assertFalse(phone("sdcard/Android/data/com.sec.android.app.memo").exists());
		assertTrue(phone(BACKUP + "app/Memo/Memo.apk").isFile());
		assertTrue(phone(BACKUP + "priv-app/SamsungApps/SamsungApps.apk").isFile());

		run(open(main, "402"), 1, "SamsungApps");
		assertTrue(phone("system/priv-app/SamsungApps/SamsungApps.apk").isFile());
		assertFalse(phone("system/app/Memo").exists());
	}

	@Test
	public void beginnerRestoreCountsTheBackupSize() throws Exception {
		phone("system/app/Kies.apk").delete();
		phone(BACKUP + "app").mkdirs();
		// 2048 zero bytes make the backup exactly 2 KB, so the restore confirmation must read
		// "(Total 2KB)".
		Files.write(phone(BACKUP + "app/Kies.apk").toPath(), new byte[2048]);
		SystemAppsManager a = open(startMain(), "401");
		a.getTabHost().setCurrentTab(1);
		ListView list = (ListView) a.findViewById(R.id.listView22);
		assertEquals("Kies.apk", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		a.findViewById(R.id.btn23).performClick();
		idle();
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("(Total 2KB)"));
	}

	@Test
	public void nothingCheckedIsStopped() throws Exception {
		SystemAppsManager a = open(startMain(), "402");
		// Pressing remove with no row checked must show sysapp_message_81 and stop before any file
		// is touched.
		a.findViewById(R.id.btn13).performClick();
		idle();
		assertEquals(a.getString(R.string.sysapp_message_81), shadowOf(dialog()).getMessage().toString());
		assertTrue(phone("system/app/Memo/Memo.apk").exists());
	}

	/** Taps the menu entry and starts the screen it asks for, then waits for its lists. */
	private static SystemAppsManager open(Main main, String code) throws Exception {
		tap(main, 2, code);
		SystemAppsManager a = Robolectric.buildActivity(SystemAppsManager.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The adapter is set later, so this polls up to 200 × 100 ms and idles the main looper
		// each time to run posted work; the list on tab 1 stands in for both lists being ready.
		for (int i = 0; i < 200 && ((ListView) a.findViewById(R.id.listView22)).getAdapter() == null; i++) {
			Thread.sleep(100);
			idle();
		}
		return a;
	}

	/** Checks the named rows on the tab, presses its action button, confirms twice, waits for the reboot. */
	private static void run(SystemAppsManager a, int tab, String... names) throws Exception {
		// Emptying the log keeps a "reboot" from an earlier action in the same test from ending
		// the wait below at once.
		Files.write(phone("log").toPath(), new byte[0]);
		a.getTabHost().setCurrentTab(tab);
		// Tab 0 pairs listView21 with btn13, and tab 1 pairs listView22 with btn23.
		ListView list = (ListView) a.findViewById(tab == 0 ? R.id.listView21 : R.id.listView22);
		for (String name : names) {
			int i = 0;
			while (!name.equals(list.getAdapter().getItem(i))) i++;
			shadowOf(list).performItemClick(i);
		}
		a.findViewById(tab == 0 ? R.id.btn13 : R.id.btn23).performClick();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The reboot is issued off the main thread, so this polls the log for about 20 s and idles
		// each time so that dialogs and callbacks posted meanwhile run.
		for (int i = 0; i < 200 && !log().contains("reboot"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(log().contains("reboot"));
	}
}
