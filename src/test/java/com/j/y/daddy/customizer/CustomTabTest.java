/*
 * Drives the Custom tab (tab 1) one entry at a time on a freshly laid phone folder tree and checks
 * what each entry does. Each test starts Main, taps an entry by its code through tap, works the
 * views of the dialog that opens and presses a button. It then reads the result back through the
 * PhoneTest helpers: a property through getprop, a rewritten phone file, or a command in the
 * phone's log. Settings meant to survive a restart go to 00.build.prop.sh in
 * Common.SCRIPT_DIR_PATH, so script() is checked alongside the live property; the last tests cover
 * the menu popups and the storage choice.
 */
package com.j.y.daddy.customizer;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.Camera;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class CustomTabTest extends PhoneTest {

	/**
	 * Returns the dialog's message as kept by the Robolectric shadow, as a String so it can be
	 * compared with equals.
	 */
	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the whole boot script on each call, so a check made after a press sees what that press
	 * appended.
	 */
	private static String script() throws Exception {
		return new String(Files.readAllBytes(new File(Common.SCRIPT_DIR_PATH, "00.build.prop.sh").toPath()));
	}

	/** Waits for the background reboot commands until the log holds count plain "reboot" lines. */
	private static void waitReboots(int count) throws Exception {
		// Polls up to 200 times with 100 ms sleeps, about 20 s, running the main looper each round
		// so posted work can go on. The final assert reports the count reached if time runs out.
		for (int i = 0; i < 200 && reboots() < count; i++) {
			idle();
			Thread.sleep(100);
		}
		assertEquals(count, reboots());
	}

	private static int reboots() throws Exception {
		// Counts only lines that are exactly reboot: (?m) lets ^ and $ match at every line, so
		// reboot recovery does not count, and limit -1 keeps a trailing empty piece so a match at
		// the very end still adds one. Example: "reboot recovery\nreboot\n" splits into two
		// pieces, giving 1.
		return log().split("(?m)^reboot$", -1).length - 1;
	}

	@Test
	public void systemInformationShowsPhoneValues() throws Exception {
		Main main = startMain();
		tap(main, 1, "101");
		String info = message(dialog());
		// The expected values are the ones laid down for the phone before each test, read back
		// through the system information dialog.
		for (String s : new String[] {"CPU Max Clock = 1400Mhz", "CPU Min Clock = 200Mhz", "Build.MODEL = GT-I9300",
				"Dalvik Heap Start Size = 8m", "Dalvik Heap Size = 256m", "LCD Density = 320", "Wifi Scan Interval = 15"})
			assertTrue(s, info.contains(s));
	}

	@Test
	public void wifiNModeChangesIniKey() throws Exception {
		Main main = startMain();
		tap(main, 1, "104");
		AlertDialog d = dialog();
		// radiolcd1 starts checked on this phone; choosing radiolcd0 and confirming must write
		// HT_Enable=0 as a whole line of tiwlan.ini.
		assertTrue(((RadioButton) d.findViewById(R.id.radiolcd1)).isChecked());
		d.findViewById(R.id.radiolcd0).performClick();
		press(d, BUTTON_POSITIVE);
		assertTrue(read("system/etc/wifi/tiwlan.ini").contains("\nHT_Enable=0\n"));
		assertEquals(main.getString(R.string.messsage1001), message(dialog()));
	}

	@Test
	public void slidersSetPropertyNowAndAtBoot() throws Exception {
		Main main = startMain();
		// code, property, seek bar position, value shown for it
		String[][] jobs = {{"105", "wifi.supplicant_scan_interval", "6", "30"},
				{"113", "ro.telephony.call_ring.delay", "5", "50"}, {"114", "windowsmgr.max_events_per_sec", "9", "80"}};
		// Each job reopens its dialog through tap. The bar position must show the job's value in
		// txtVal before OK, then that value must be live as a property and appended to the boot
		// script as a setprop line ending in a newline; for example position 6 on entry 105 shows
		// 30.
		for (String[] job : jobs) {
			tap(main, 1, job[0]);
			AlertDialog d = dialog();
			((SeekBar) d.findViewById(R.id.seekBar)).setProgress(Integer.parseInt(job[2]));
			assertEquals(job[3], text(d, R.id.txtVal));
			press(d, BUTTON_POSITIVE);
			assertEquals(job[3], prop(job[1]));
			assertTrue(script().contains("setprop " + job[1] + " " + job[3] + "\n"));
		}
	}

	@Test
	public void lcdDensityChangesBuildProp() throws Exception {
		Main main = startMain();
		tap(main, 1, "106");
		AlertDialog d = dialog();
		// 320 is the density the phone starts with; bar position 8 shows 240, which must then
		// appear as a whole line of build.prop.
		assertEquals("320", text(d, R.id.txtVal));
		((SeekBar) d.findViewById(R.id.seekBar)).setProgress(8);
		press(d, BUTTON_POSITIVE);
		assertTrue(read("system/build.prop").contains("\nro.sf.lcd_density=240\n"));
		assertEquals(main.getString(R.string.messsage1001), message(dialog()));
	}

	@Test
	public void dalvikHeapSizeSavedAsBootScript() throws Exception {
		Main main = startMain();
		tap(main, 1, "107");
		AlertDialog d = dialog();
		// The description ends with the current start, growth limit and heap sizes.
		assertEquals(main.getString(R.string.dheapcomment) + " 8m, 64m, 256m", text(d, R.id.aplyText));
		// values offered whatever the memory size
		String[][] picks = {{"heapstartsize", "12m"}, {"heapgrowthlimit", "32m"}, {"heapsize", "64m"}};
		int[] spinners = {R.id.startspinner, R.id.growspinner, R.id.sizespinner};
		// Each spinner is set by looking up the wanted text in its own adapter, so every pick must
		// be a value that adapter offers.
		for (int i = 0; i < 3; i++) {
			Spinner s = (Spinner) d.findViewById(spinners[i]);
			s.setSelection(((ArrayAdapter<String>) s.getAdapter()).getPosition(picks[i][1]));
		}
		press(d, BUTTON_POSITIVE);
		// The three choices go only to the boot script, one setprop dalvik.vm line each.
		for (String[] p : picks)
			assertTrue(script().contains("setprop dalvik.vm." + p[0] + " " + p[1] + "\n"));
		assertEquals(main.getString(R.string.messsage1001), message(dialog()));
	}

	@Test
	public void forceGpuRenderingSetsProperty() throws Exception {
		Main main = startMain();
		tap(main, 1, "115");
		AlertDialog d = dialog();
		RadioGroup g = (RadioGroup) d.findViewById(R.id.radioGroup);
		// The radio buttons carry the property values as their tags; the checked one matches the
		// current false.
		assertEquals("false", g.findViewById(g.getCheckedRadioButtonId()).getTag());
		g.findViewWithTag("true").performClick();
		press(d, BUTTON_POSITIVE);
		assertEquals("true", prop("persist.sys.ui.hw"));
		assertEquals(main.getString(R.string.messsage9003), message(dialog()));
	}

	@Test
	public void pickingTheCurrentValueChangesNothing() throws Exception {
		Main main = startMain();
		tap(main, 1, "115");
		press(dialog(), BUTTON_POSITIVE);
		// Confirming without changing the selection shows etc_msg_D17 and leaves the phone's
		// property file empty, so nothing was set.
		assertEquals(main.getString(R.string.etc_msg_D17), message(dialog()));
		assertEquals("", read("property"));
	}

	@Test
	public void flashlightSwitchesControlFileOrCameraTorch() throws Exception {
		Main main = startMain();
		tap(main, 1, "111");
		// The flashlight panel is a plain Dialog, not an AlertDialog, so it is fetched through
		// ShadowDialog rather than dialog().
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnOn).performClick();
		// While the control file exists, btnOn and btnOff write 1 and 0 into it, each followed by
		// a newline.
		assertEquals("1\n", read("sys/class/camera/flash/rear_flash"));
		d.findViewById(R.id.btnOff).performClick();
		assertEquals("0\n", read("sys/class/camera/flash/rear_flash"));
		// Closing and idling lets the first panel go before the second run.
		d.findViewById(R.id.btnClose).performClick();
		idle();

		// a Motorola phone without the control file: camera torch and the spotlight LED
		phone("sys/class/camera/flash/rear_flash").delete();
		phone("sys/class/leds/spotlight").mkdirs();
		ShadowBuild.setManufacturer("motorola");
		// Torch is added to the supported flash modes. The asserts then read the flash mode back
		// from this same Parameters object, expecting torch with LED brightness 255, then off with
		// 0.
		Camera.Parameters params = Camera.open().getParameters();
		shadowOf(params).setSupportedFlashModes("off", "torch");
		tap(main, 1, "111");
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnOn).performClick();
		assertEquals("torch", params.getFlashMode());
		assertEquals("255\n", read("sys/class/leds/spotlight/brightness"));
		d.findViewById(R.id.btnOff).performClick();
		assertEquals("off", params.getFlashMode());
		assertEquals("0\n", read("sys/class/leds/spotlight/brightness"));
	}

	@Test
	public void wipeAndRebootsReachTheirCommands() throws Exception {
		Main main = startMain();
		// The log grows over the whole test, so each contains check also sees the commands logged
		// earlier.
		tap(main, 1, "109");
		press(dialog(), BUTTON_POSITIVE);
		assertTrue(log().contains("killall zygote\n"));
		tap(main, 1, "141");
		press(dialog(), BUTTON_POSITIVE);
		assertTrue(log().contains("reboot recovery\n"));
		tap(main, 1, "142");
		press(dialog(), BUTTON_POSITIVE);
		assertTrue(log().contains("reboot download\n"));
		tap(main, 1, "110");
		press(dialog(), BUTTON_POSITIVE);
		// Entry 110 reboots from background work, so the test waits for two plain reboot lines.
		// Entry 108 then empties both dalvik-cache folders and must bring the count to four.
		waitReboots(2);
		tap(main, 1, "108");
		press(dialog(), BUTTON_POSITIVE);
		assertEquals(0, phone("data/dalvik-cache").list().length);
		assertEquals(0, phone("cache/dalvik-cache").list().length);
		waitReboots(4);
	}

	@Test
	public void removeSettingsDeletesSettingsScript() throws Exception {
		Main main = startMain();
		// A boot script is laid first so that entry 134 has something to delete.
		File script = new File(Common.SCRIPT_DIR_PATH, "00.build.prop.sh");
		Files.write(script.toPath(), "#!/system/bin/sh\nsetprop persist.sys.ui.hw true\n".getBytes());
		tap(main, 1, "134");
		AlertDialog d = dialog();
		assertEquals(main.getString(R.string.remove_settings_msg_01), text(d, R.id.descText));
		press(d, BUTTON_POSITIVE);
		assertFalse(script.exists());
		assertEquals(main.getString(R.string.remove_settings_msg_02), message(dialog()));
	}

	@Test
	public void aboutAndUpdateHistoryPopUps() throws Exception {
		Main main = startMain();
		tap(main, 1, "910");
		AlertDialog d = dialog();
		assertTrue(text(d, R.id.infoText).endsWith(main.getString(R.string.FirstMessages)));
		press(d, BUTTON_POSITIVE);
		main = startMain();
		// The popup on first start is the update history; after OK the next start opens no dialog,
		// so the latest dialog is still d.
		assertSame(d, dialog()); // the shown version is stored: no popup on the next start
		shadowOf(main).clickMenuItem(R.id.menu_id_0_2);
		// Menu 0_2 reopens the history, headed by the current version; menu 0_1 shows the about
		// text with the same version.
		assertTrue(text(dialog(), R.id.infoText).startsWith("[Ver " + Common.VersionStr + "]\n"));
		shadowOf(main).clickMenuItem(R.id.menu_id_0_1);
		assertTrue(text(dialog(), R.id.infoText).startsWith("Customizer Version " + Common.VersionStr + "\n"));
	}

	@Test
	public void storageLocationSavesChosenStorage() throws Exception {
		Main main = startMain();
		shadowOf(main).clickMenuItem(R.id.menu_id_0_3);
		AlertDialog d = dialog();
		// The storage choices are radio buttons tagged with their paths; the pick must update both
		// Common.SDCardRootPath and the stored preference.
		d.findViewById(R.id.radioGroup).findViewWithTag("/storage/extSdCard").performClick();
		press(d, BUTTON_POSITIVE);
		assertEquals("/storage/extSdCard", Common.SDCardRootPath);
		assertEquals("/storage/extSdCard", main.GetStorageLocationPref());
	}
}
