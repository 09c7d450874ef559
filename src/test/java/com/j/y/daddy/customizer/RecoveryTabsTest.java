/*
 * Tests the recovery tabs 4 and 5, whose entries write a command script to
 * cache/recovery/openrecoveryscript and then reboot to recovery. Each test works the entry's
 * dialog, presses OK and then OK on the confirmation. It then compares the script text, which ends
 * with an empty line, and looks for reboot recovery in the log. Tab 4 writes its form starting
 * with set tw_use_external_storage 0; tab 5 writes mount lines instead.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;

public class RecoveryTabsTest extends PhoneTest {
	private static final String SCRIPT = "cache/recovery/openrecoveryscript";

	@Test
	public void backupWritesScriptAndKeepsChoices() throws Exception {
		Main main = startMain();
		tap(main, 4, "570");
		AlertDialog d = dialog();
		click(d, R.id.chk2, R.id.radioW1); // cache besides the default boot, data, system; wipe before
		((EditText) d.findViewById(R.id.txtName)).setText("S3_backup");
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Wipes come before the backup line, which lists one letter per part (BCDS here for boot,
		// cache, data and system) followed by the typed name.
		assertEquals("set tw_use_external_storage 0\nwipe cache\nwipe dalvik\nbackup BCDS S3_backup\n\n", read(SCRIPT));
		assertTrue(log().contains("reboot recovery"));
		// The ticked boxes and radios are kept in preferences under twrp_backup keys, including
		// the default radio_0.
		SharedPreferences p = main.getSharedPreferences("AndromizerConfig", 0);
		assertTrue(p.getBoolean("twrp_backup_chk_2", false) && p.getBoolean("twrp_backup_radio_W1", false) && p.getBoolean("twrp_backup_radio_0", false));
	}

	@Test
	public void restoreTicksTheChosenBackupsPartsAndWritesScript() throws Exception {
		assertEquals("set tw_use_external_storage 0\nrestore S3_backup BDS\n\n",
				restore(4, "TWRP/BACKUPS/4df1e2a3/S3_backup", "boot.emmc.win", "data.ext4.win", "system.ext4.win", "system.ext4.win.md5"));
	}

	@Test
	public void philzRestoreWritesPhilzForm() throws Exception {
		assertEquals("mount sdcard\nrestore /sdcard/clockworkmod/backup/2014-05-01.12.00.00 BDS\n\n",
				restore(5, "clockworkmod/backup/2014-05-01.12.00.00", "boot.img", "data.ext4.tar", "system.ext4.tar", "nandroid.md5"));
	}

	/** Lays a backup folder on the SD card, chooses it from the tab's restore and confirms. */
	private String restore(int tab, String folder, String... files) throws Exception {
		File dir = phone("sdcard/" + folder);
		dir.mkdirs();
		for (String f : files) new File(dir, f).createNewFile();
		tap(startMain(), tab, "571");
		AlertDialog d = dialog();
		click(d, R.id.btnFile);
		// Builds the chooser taps from the path: every folder name gets a trailing slash, as the
		// chooser lists folders that way, and the file name stays bare. Example:
		// TWRP/BACKUPS/4df1e2a3/S3_backup/boot.emmc.win becomes TWRP/, BACKUPS/, 4df1e2a3/,
		// S3_backup/ and boot.emmc.win.
		String[] path = (folder + "/" + files[0]).split("/");
		for (int i = 0; i < path.length - 1; i++) path[i] += "/";
		choose(path);
		// Picking a file ticks the parts found in its folder: chk0 is enabled because a boot image
		// is there, and chk2 is disabled because no cache backup is.
		assertTrue(d.findViewById(R.id.chk0).isEnabled() && !d.findViewById(R.id.chk2).isEnabled());
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(log().contains("reboot recovery"));
		return read(SCRIPT);
	}

	@Test
	public void wipeWritesScript() throws Exception {
		tap(startMain(), 4, "572");
		AlertDialog d = dialog();
		click(d, R.id.chk1, R.id.chk3);
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("wipe cache\nwipe data\n\n", read(SCRIPT));
		assertTrue(log().contains("reboot recovery"));
	}

	@Test
	public void installAddsZipsDeletesOneAndWritesScript() throws Exception {
		phone("sdcard/rom.zip").createNewFile();
		phone("sdcard/gapps.zip").createNewFile();
		tap(startMain(), 4, "573");
		AlertDialog d = dialog();
		click(d, R.id.btnFile);
		choose("rom.zip");
		click(d, R.id.btnFile);
		choose("gapps.zip");
		// btnDel0 removes the first zip, rom.zip, and radioW2 asks for wipes after the install, so
		// the script installs only gapps.zip and then wipes.
		click(d, R.id.btnDel0, R.id.radioW2);
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("install " + phone("sdcard/gapps.zip") + "\nwipe cache\nwipe dalvik\n\n", read(SCRIPT));
		assertTrue(log().contains("reboot recovery"));
	}

	@Test
	public void philzInstallMountsEachCardThatHoldsAZip() throws Exception {
		phone("sdcard/rom.zip").createNewFile();
		phone("extSdCard").mkdirs();
		phone("extSdCard/gapps.zip").createNewFile();
		tap(startMain(), 5, "573");
		AlertDialog d = dialog();
		click(d, R.id.btnFile);
		choose("rom.zip");
		// Pointing the chooser at the second card makes the next pick come from there, so the
		// script must mount both cards before installing.
		Common.OpenDialogCurrPath = phone("extSdCard") + "/";
		click(d, R.id.btnFile);
		choose("gapps.zip");
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(read(SCRIPT), read(SCRIPT).startsWith("mount sdcard\nmount external_sd\ninstall "));
	}

	@Test
	public void rebootToRecovery() throws Exception {
		tap(startMain(), 4, "591");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Nothing else may be logged: the log must hold exactly this one line.
		assertEquals("reboot recovery\n", log());
	}

	@Test
	public void wipeWithNothingCheckedOnlyAlerts() throws Exception {
		Main main = startMain();
		tap(main, 4, "572");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.twrp_message_11), shadowOf(dialog()).getMessage().toString());
		// With no part ticked, the entry stops at twrp_message_11: no script is written and no
		// reboot is logged.
		assertFalse(phone(SCRIPT).exists());
		assertFalse(log().contains("reboot"));
	}

	private static void click(AlertDialog d, int... ids) {
		// All clicks run before a single idle.
		for (int id : ids) d.findViewById(id).performClick();
		idle();
	}

	/** Taps the named entries, one after another, in the open file chooser. */
	private static void choose(String... names) {
		ListView list = (ListView) shadowOf(dialog()).getView();
		for (String name : names) {
			int i = 0;
			while (!name.equals(list.getAdapter().getItem(i))) i++;
			shadowOf(list).performItemClick(i);
			idle();
		}
	}
}
