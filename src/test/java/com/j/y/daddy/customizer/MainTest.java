/*
 * Checks how Main starts and exits: root and busybox detection, the six tabs and their entry
 * counts, the move of scripts out of the old folder, the brand-dependent entry, the exit on a
 * second back press and a start without root. Each test lays its files on the phone before
 * startMain, because Main acts on them while starting.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Permission;

public class MainTest extends PhoneTest {

	@Test
	public void startFindsRootAndBusyboxAndShowsSixTabs() throws Exception {
		Main main = startMain();
		assertTrue(Main.RootFlag);
		assertTrue(Main.busyboxFlag);
		assertEquals("/system/xbin/busybox", Common.BusyBoxFilePath);
		ActionBar bar = main.getActionBar();
		assertEquals(6, bar.getTabCount());
		String[] titles = {"About", "Custom", "Tools", "Special", "TWRP", "Philz"};
		for (int i = 0; i < 6; i++) assertEquals(titles[i], bar.getTabAt(i).getText());
		// Tab 0 has no list, so the loop starts at 1 and the leading 0 is never checked.
		int[] counts = {0, 18, 14, 8, 5, 5};
		for (int tab = 1; tab < 6; tab++) {
			bar.setSelectedNavigationItem(tab);
			idle();
			assertEquals(counts[tab], ((ListView) main.findViewById(LIST_IDS[tab])).getAdapter().getCount());
		}
		// first start shows the update history
		TextView history = (TextView) dialog().findViewById(R.id.infoText);
		assertTrue(history.getText().toString().startsWith("[Ver 1.0]\n" + main.getString(R.string.FirstMessages)));
	}

	@Test
	public void startMovesOldScriptsInWithoutOthersWriting() throws Exception {
		File old = phone("data/local/scripts/05.scheduler.sh");
		old.getParentFile().mkdirs();
		Files.writeString(old.toPath(), "echo deadline\n");
		// The old script is made writable by everyone so the test can check that the move drops
		// that permission bit.
		old.setWritable(true, false);
		startMain();
		File moved = new File(Common.SCRIPT_DIR_PATH, "05.scheduler.sh");
		assertEquals("echo deadline\n", Files.readString(moved.toPath()));
		assertFalse(phone("data/local/scripts").exists());
		assertFalse(Files.getPosixFilePermissions(moved.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void downloadModeEntryOnlyOnSamsung() throws Exception {
		ShadowBuild.setBrand("google");
		Main main = startMain();
		main.getActionBar().setSelectedNavigationItem(1);
		idle();
		ListView list = (ListView) main.findViewById(LIST_IDS[1]);
		// With another brand the Custom tab loses entry 142, leaving one fewer than the 18 of the
		// default phone.
		assertEquals(17, list.getAdapter().getCount());
		for (int i = 0; i < 17; i++) assertFalse("142".equals(list.getAdapter().getItem(i)));
	}

	@Test
	public void backTwiceWithinTwoSecondsSavesAndExits() throws Exception {
		Main main = startMain();
		// The chooser's last folder is set so that the second back press has a value to save.
		Common.OpenDialogCurrPath = Common.SDCardRootPath + "/in/";
		main.onBackPressed();
		assertEquals(main.getString(R.string.messsage9999), ShadowToast.getTextOfLatestToast());
		SecurityManager machine = System.getSecurityManager();
		// System.exit would end the test JVM, so this security manager turns it into a
		// SecurityException carrying the status. checkPermission is left empty so every other
		// check passes, including the one for putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The old manager is put back in finally, so later tests run without the exit trap.
			System.setSecurityManager(machine);
		}
		assertTrue(main.isFinishing());
		assertEquals(Common.OpenDialogCurrPath, main.getSharedPreferences(Common.prefsConfigFile, 0)
				.getString(Common.DialogLocationPrefName, ""));
	}

	@Test
	public void startWithoutRootShowsAlertAndNoTabs() throws Exception {
		// The su.refuse file makes root detection fail, as the asserts show: no tabs, and
		// messsage1007 in an alert.
		phone("su.refuse").createNewFile();
		Main main = startMain();
		assertEquals(false, Main.RootFlag);
		assertEquals(0, main.getActionBar().getTabCount());
		assertEquals(main.getString(R.string.messsage1007), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
