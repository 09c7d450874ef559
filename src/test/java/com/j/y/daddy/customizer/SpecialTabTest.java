/*
 * Exercises tab 3: flashing boot and recovery images from tar or img files, backing up and
 * restoring the efs area, making flashable zips, the ROM cleaner and the one-touch optimizer, plus
 * the checks that stop bad input. Files are first laid on the SD card with sdFile, the entry is
 * tapped and a file is picked through the chooser. The work then runs in the background, so
 * results are awaited by polling the latest alert message or the log. Reading the block files
 * under dev/block back shows what was flashed.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

public class SpecialTabTest extends PhoneTest {
	private static final String BOOT = "new boot image\n", RECOVERY = "new recovery image\n";

	/** Starts Main with the app's data folder where the phone has it: /data/data/<package>. */
	private static Main start() {
		Main main = startMain();
		// Set after startMain, so it holds for the rest of the test whatever Main set while
		// starting.
		Common.DataDataPath = "/data/data";
		return main;
	}

	/** Writes a file on the SD card; a name ending in tar or md5 becomes a tar holding entry. */
	private static void sdFile(String name, String entry, String content) throws Exception {
		File dir = phone("sdcard/in");
		dir.mkdirs();
		Files.write(new File(dir, entry).toPath(), content.getBytes(StandardCharsets.UTF_8));
		// Any name not ending in img is packed as a tar in the SD card root, whatever its suffix;
		// an img name is moved there as the bare file. The temporary in folder is removed either
		// way.
		if (!name.endsWith("img")) sh("cd " + dir + " && tar cf ../" + name + " " + entry);
		else sh("mv " + dir + "/" + entry + " " + phone("sdcard/" + name));
		sh("rm -rf " + dir);
	}

	/** Taps the dialog's file button and picks the file in the chooser. */
	private static void pick(View layout, int button, String name) {
		layout.findViewById(button).performClick();
		idle();
		// The chooser is the latest dialog and its view a ListView of names; a name not listed
		// fails with AssertionError.
		ListView list = (ListView) shadowOf(dialog()).getView();
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no file " + name);
	}

	private static View view(AlertDialog d) {
		return shadowOf(d).getView();
	}

	private static String message() {
		// String.valueOf turns a null message into the text null, so polls don't throw while the
		// latest alert has no message.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits (up to 20 s) for the background job. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 100 ms, idling the main looper each time so results posted from the
		// background job reach the dialogs.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(done.call());
	}

	private static void awaitMessage(int id) throws Exception {
		// Uses startsWith because the message may carry more text after the resource string.
		await(() -> message().startsWith(str(id)));
	}

	/** Presses OK on the dialog, then OK on the confirmation. */
	private static void confirm(AlertDialog d) {
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void kernelUpdateFlashesBootImageFromTarAndReboots() throws Exception {
		sdFile("kernel.tar.md5", "boot.img", BOOT);
		tap(start(), 3, "501");
		AlertDialog d = dialog();
		pick(view(d), R.id.btnFile1, "kernel.tar.md5");
		// The chosen file's name appears in baFile before confirming.
		assertEquals("kernel.tar.md5", ((EditText) view(d).findViewById(R.id.baFile)).getText().toString());
		confirm(d);
		awaitMessage(R.string.messsage1003);
		// The boot image taken from inside the tar must be written to the boot block file, and a
		// reboot must follow.
		assertEquals(BOOT, read("dev/block/mmcblk0p5"));
		await(() -> log().contains("reboot"));
	}

	@Test
	public void recoveryUpdateFlashesRecoveryImage() throws Exception {
		sdFile("recovery.img", "recovery.img", RECOVERY);
		tap(start(), 3, "502");
		AlertDialog d = dialog();
		pick(view(d), R.id.btnFile1, "recovery.img");
		confirm(d);
		awaitMessage(R.string.messsage1003);
		assertEquals(RECOVERY, read("dev/block/mmcblk0p6"));
	}

	@Test
	public void multiUpdateIsGatedThenFlashesBothAndReboots() throws Exception {
		Main main = start();
		tap(main, 3, "351");
		// Entry 351 only shows a gate dialog titled messsagepro, so the test inflates the
		// multiupdater layout and opens MultiUpdater's dialog directly.
		assertEquals(str(R.string.messsagepro), String.valueOf(shadowOf(dialog()).getTitle()));
		// behind the gate: the dialog itself
		sdFile("kernel.img", "boot.img", BOOT);
		sdFile("twrp.tar", "recovery.img", RECOVERY);
		View layout = LayoutInflater.from(main).inflate(R.layout.multiupdater, null);
		new MultiUpdater(main, layout).MultiUpdaterDialog();
		AlertDialog d = dialog();
		// Files are picked through the inflated layout itself, since that is the view MultiUpdater
		// was given.
		pick(layout, R.id.btnFile1, "kernel.img");
		pick(layout, R.id.btnFile2, "twrp.tar");
		confirm(d);
		awaitMessage(R.string.messsage1003);
		assertEquals(BOOT, read("dev/block/mmcblk0p5"));
		assertEquals(RECOVERY, read("dev/block/mmcblk0p6"));
		await(() -> log().contains("reboot"));
	}

	@Test
	public void efsBackupThenRestorePutsEfsBack() throws Exception {
		Main main = start();
		tap(main, 3, "503");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		awaitMessage(R.string.thread_message_22);
		String backup = "sdcard/Customizer/EFSBackup/";
		// The backup must hold an image equal to the efs block file, a tar.gz, and exactly one
		// flashable zip whose script writes that block and whose efs.img matches it.
		assertEquals(read("dev/block/mmcblk0p3"), read(backup + "efs_backup.img"));
		assertTrue(phone(backup + "efs_backup.tar.gz").exists());
		File[] zips = phone(backup).listFiles((dir, n) -> n.startsWith("UPDATE_EFS_GT-I9300_") && n.endsWith(".zip"));
		assertEquals(1, zips.length);
		assertTrue(zipEntry(zips[0], "META-INF/com/google/android/updater-script").contains("/dev/block/mmcblk0p3"));
		assertEquals(read("dev/block/mmcblk0p3"), zipEntry(zips[0], "efs.img"));

		// Damages the efs folder with one missing file and one changed file, which the restore
		// must put back.
		phone("efs/imei/mps_code.dat").delete();
		Files.write(phone("efs/nv_data.bin").toPath(), "broken".getBytes());
		tap(main, 3, "503");
		// With a backup on the card the entry shows layout_message_74, and its neutral button
		// leads to the restore confirmation.
		assertEquals(str(R.string.layout_message_74), ((TextView) view(dialog()).findViewById(R.id.aplyText)).getText().toString());
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		awaitMessage(R.string.thread_message_23);
		assertEquals("XEU\n", read("efs/imei/mps_code.dat"));
		assertEquals("nv data of the phone stand-in\n", read("efs/nv_data.bin"));
		// The restore must unpack into efs itself, not into a nested efs/efs folder.
		assertFalse(phone("efs/efs").exists());
	}

	@Test
	public void efsBackupOnAModelWithoutEfsBlockIsAnError() throws Exception {
		// With this model the backup ends in a message containing is not supported device! and
		// writes no image.
		ShadowBuild.setModel("SHV-E210X");
		tap(start(), 3, "503");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> message().contains("is not supported device!"));
		assertFalse(phone("sdcard/Customizer/EFSBackup/efs_backup.img").exists());
	}

	private static String zipEntry(File zip, String name) throws Exception {
		try (ZipFile z = new ZipFile(zip); InputStream in = z.getInputStream(z.getEntry(name))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Makes a flashable zip from the menu entry; returns the zip on the SD card. */
	private static File makeZip(String code, String file, String name) throws Exception {
		tap(start(), 3, code);
		AlertDialog d = dialog();
		pick(view(d), R.id.btnFile1, file);
		((EditText) view(d).findViewById(R.id.zipFile)).setText(name);
		press(d, AlertDialog.BUTTON_POSITIVE);
		awaitMessage(R.string.thread_message_25);
		return phone("sdcard/Customizer/UpdateZip/" + name + ".zip");
	}

	@Test
	public void makeKernelZipHoldsBootImageAndScript() throws Exception {
		sdFile("kernel.tar", "boot.img", BOOT);
		File zip = makeZip("511", "kernel.tar", "my_kernel");
		assertEquals(BOOT, zipEntry(zip, "boot.img"));
		assertTrue(zipEntry(zip, "META-INF/com/google/android/updater-script").contains("write_raw_image(\"/tmp/boot.img\", \"/dev/block/mmcblk0p5\")"));
	}

	@Test
	public void makeRecoveryZipHoldsRecoveryImageAndScript() throws Exception {
		sdFile("recovery.img", "recovery.img", RECOVERY);
		File zip = makeZip("512", "recovery.img", "my_recovery");
		assertEquals(RECOVERY, zipEntry(zip, "recovery.img"));
		assertTrue(zipEntry(zip, "META-INF/com/google/android/updater-script").contains("write_raw_image(\"/tmp/recovery.img\", \"/dev/block/mmcblk0p6\")"));
	}

	@Test
	public void romCleanerRemovesCachesAndRemnantsThenAsksToReboot() throws Exception {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "01012345678");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// A call-log row is inserted first; with chk07 ticked, the cleaner must leave the call log
		// empty.
		cr.insert(CallLog.Calls.CONTENT_URI, call);
		tap(start(), 3, "133");
		AlertDialog d = dialog();
		((CheckBox) view(d).findViewById(R.id.chk07)).setChecked(true);
		press(d, AlertDialog.BUTTON_POSITIVE);
		awaitMessage(R.string.romcl_msg_02);
		assertFalse(phone("cache/download.tmp").exists());
		assertFalse(phone("data/local/tmp/leftover.tmp").exists());
		assertTrue(log().contains("rm /tmp/*"));
		// The gone package's cache file and data folders must go, while the notes package's cache
		// file and the app's own data folder stay.
		assertFalse(phone("data/dalvik-cache/data@app@com.example.gone-1.apk@classes.dex").exists());
		assertTrue(phone("data/dalvik-cache/data@app@com.example.notes-1.apk@classes.dex").exists());
		assertFalse(phone("data/data/com.example.gone").exists());
		assertTrue(phone("data/data/com.j.y.daddy.customizer").exists());
		assertFalse(phone("sdcard/Android/data/com.example.gone").exists());
		assertFalse(phone("data/clipboard/1354521600000").exists());
		assertFalse(phone("sdcard/clipboard/clip").exists());
		try (Cursor c = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void oneTouchOptimizeWritesScriptThenRemovesIt() throws Exception {
		Main main = start();
		tap(main, 3, "551");
		AlertDialog d = dialog();
		((CheckBox) view(d).findViewById(R.id.chk06)).setChecked(true);
		press(d, AlertDialog.BUTTON_POSITIVE);
		awaitMessage(R.string.layout_message_65);
		File script = new File(Common.SCRIPT_DIR_PATH, "01.optimize.sh");
		String text = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
		// The script carries a tag for each chosen part, but none for 04, and its placeholder must
		// have been replaced.
		for (String tag : new String[] {"#[01]", "#[02]", "#[03]", "#[05]", "#[06]"}) assertTrue(tag, text.contains(tag));
		assertFalse(text.contains("<OPTIMIZE_SCRIPTS>"));
		File minfree = new File(Common.SCRIPT_DIR_PATH, "02.minfree.sh");
		assertTrue(minfree.exists());

		tap(main, 3, "551");
		d = dialog();
		// Reopening reads the earlier choices back, so chk05 and chk06 show as ticked; the neutral
		// button then removes both scripts.
		assertTrue(((CheckBox) view(d).findViewById(R.id.chk05)).isChecked());
		assertTrue(((CheckBox) view(d).findViewById(R.id.chk06)).isChecked());
		press(d, AlertDialog.BUTTON_NEUTRAL);
		await(() -> !script.exists() && !minfree.exists());
	}

	@Test
	public void codeStopsTarWithoutBootImageAndEmptyZipName() throws Exception {
		sdFile("notakernel.tar", "readme.txt", "no kernel\n");
		sdFile("boot.img", "boot.img", BOOT);
		Main main = start();
		tap(main, 3, "501");
		pick(view(dialog()), R.id.btnFile1, "notakernel.tar");
		// A tar with no boot image inside is refused as soon as it is picked, with
		// layout_message_37.
		assertEquals(str(R.string.layout_message_37), message());

		phone("sdcard/ab").createNewFile();
		tap(main, 3, "501");
		pick(view(dialog()), R.id.btnFile1, "ab");
		// A file named ab, neither a tar nor an img, gets layout_message_33.
		assertEquals(str(R.string.layout_message_33), message());

		tap(main, 3, "511");
		AlertDialog d = dialog();
		pick(view(d), R.id.btnFile1, "boot.img");
		((EditText) view(d).findViewById(R.id.zipFile)).setText("");
		press(d, AlertDialog.BUTTON_POSITIVE);
		// An empty zip name stops with make_msg_04 before any UpdateZip folder is made.
		assertEquals(str(R.string.make_msg_04), message());
		assertFalse(phone("sdcard/Customizer/UpdateZip").exists());
	}
}
