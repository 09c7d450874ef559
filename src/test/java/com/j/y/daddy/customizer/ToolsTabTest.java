/*
 * Exercises the dialogs on Main's tools tab (tab 2), each opened by a menu code through tap().
 * Most of them apply two ways. BUTTON_POSITIVE changes only the live sysfs or property files.
 * BUTTON_NEUTRAL also saves a boot script under Common.SCRIPT_DIR_PATH, and a second dialog is
 * then confirmed with another positive press. Helpers find the newest shown dialog that holds a
 * given view, select spinner items, tap file-chooser entries, and read several phone files back as
 * one string for short asserts. Validation alerts and the removal of saved scripts are covered
 * too.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class ToolsTabTest extends PhoneTest {
	/**
	 * The prefix is completed with governor, min_freq, max_freq or available_governors.
	 */
	private static final String CPU = "sys/devices/system/cpu/cpu0/cpufreq/scaling_";
	private static final String LMK = "sys/module/lowmemorykiller/parameters/";

	@Test
	public void cpuPolicyAppliesNowAndSavesScript() throws Exception {
		Main main = startMain();
		cpuPolicy(main, "500Mhz", "1200Mhz", "ondemand", AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// Clock items picked in MHz are written in kHz: 500Mhz becomes 500000 and 1200Mhz becomes
		// 1200000.
		assertEquals("ondemand 500000 1200000", cpu());
		// A positive press applies without saving, so no policy script may exist yet; the neutral
		// press next is what creates it.
		assertFalse(script("03.cpupolicy.sh").exists());
		cpuPolicy(main, "300Mhz", "1400Mhz", "performance", AlertDialog.BUTTON_NEUTRAL);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("performance 300000 1400000", cpu());
		assertTrue(text(script("03.cpupolicy.sh")).contains("echo 300000 > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq"));
	}

	@Test
	public void schedulerSetsEveryQueueAndSavesScript() throws Exception {
		Main main = startMain();
		tap(main, 2, "116");
		pick(R.id.schdspinner, "deadline");
		press(shown(R.id.schdspinner), AlertDialog.BUTTON_POSITIVE);
		// Both mmcblk0 and mmcblk1 queues are set from the one choice.
		assertEquals("deadline deadline", queues());
		assertFalse(script("05.scheduler.sh").exists());
		// the stand-in's queue files now hold just "deadline", the one entry shown
		tap(main, 2, "116");
		press(shown(R.id.schdspinner), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("deadline deadline", queues());
		assertTrue(text(script("05.scheduler.sh")).contains("echo 'deadline' > $i/queue/scheduler"));
	}

	@Test
	public void memoryPresetAppliesNowAndTypedValueIsSaved() throws Exception {
		Main main = startMain();
		tap(main, 2, "102");
		AlertDialog d = shown(R.id.rampreset);
		// The dialog opens filled with the phone's current values: 2048 in the first minfree field
		// and 15 in the sixth adj field.
		assertEquals("2048 15", field(d, R.id.minfree1) + " " + field(d, R.id.adj6));
		pick(R.id.rampreset, "Balanced");
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The preset fixes adj outright, and the minfree check below accepts the entry at index 1
		// of any of the four tables rather than pinning one.
		assertEquals("0,1,2,4,7,15", read(LMK + "adj").trim());
		String minfree = read(LMK + "minfree").trim();
		boolean preset = false;
		for (int table : new int[] {R.array.RAM_PRESET_MINFREE_256, R.array.RAM_PRESET_MINFREE_512, R.array.RAM_PRESET_MINFREE_1024, R.array.RAM_PRESET_MINFREE_2048})
			preset |= main.getResources().getStringArray(table)[1].equals(minfree);
		assertTrue(minfree, preset);
		tap(main, 2, "102");
		d = shown(R.id.rampreset);
		((EditText) d.findViewById(R.id.minfree6)).setText("30000");
		press(d, AlertDialog.BUTTON_NEUTRAL);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(read(LMK + "minfree").trim().endsWith(",30000"));
		assertTrue(text(script("02.minfree.sh")).contains(",30000' > /sys/module/lowmemorykiller/parameters/minfree"));
	}

	@Test
	public void networkTweakPresetCustomValuesAndReset() throws Exception {
		Main main = startMain();
		// the phone's values match no preset: they are shown over the options
		assertTrue(option(main, 2).contains("ro.ril.hsxpa=1\nro.ril.gprsclass=10\n"));
		// Option 2 is already checked by option(), so confirming applies that preset.
		press(shown(R.id.radioGroup), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		String sh = text(script("07.3G4GTweak.sh"));
		assertTrue(sh, sh.contains("setprop ro.ril.hsxpa 2\nsetprop ro.ril.gprsclass 10\nsetprop ro.ril.hsdpa.category 8\nsetprop ro.ril.hsupa.category 5\nsetprop ro.ril.enable.3g.prefix 1\n"));
		// The preset goes only into the boot script's setprop lines, yet /system is still
		// remounted read-write, as the log shows.
		assertFalse(read("system/build.prop").contains("ro.ril.") || read("data/local.prop").contains("ro.ril."));
		assertTrue(log().contains("mount -o rw,remount /system /system"));
		option(main, 1);
		// Option 1 shows four edit fields whose typed values go straight into the setprop lines.
		AlertDialog d = shown(R.id.hsxpa);
		int[] ids = {R.id.hsxpa, R.id.gprsclass, R.id.hsdpa, R.id.hsupa};
		String[] values = {"3", "12", "24", "6"};
		for (int i = 0; i < 4; i++) ((EditText) d.findViewById(ids[i])).setText(values[i]);
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		sh = text(script("07.3G4GTweak.sh"));
		assertTrue(sh, sh.contains("setprop ro.ril.hsxpa 3\nsetprop ro.ril.gprsclass 12\nsetprop ro.ril.hsdpa.category 24\nsetprop ro.ril.hsupa.category 6\n"));
		// Option 0 resets the tweak, and afterwards the script holds no ro.ril line at all.
		option(main, 0);
		press(shown(R.id.radioGroup), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(text(script("07.3G4GTweak.sh")).contains("ro.ril."));
	}

	@Test
	public void bootAnimationZipIsInstalledWithHotReboot() throws Exception {
		// The bytes are not a real archive; only a byte-for-byte copy into system/media is
		// checked.
		byte[] zip = "PK\3\4 boot animation".getBytes();
		phone("sdcard/bootani").mkdirs();
		Files.write(phone("sdcard/bootani/mine.zip").toPath(), zip);
		Main main = startMain();
		tap(main, 2, "112");
		AlertDialog d = shown(R.id.baFile);
		d.findViewById(R.id.btnFile1).performClick();
		// The chooser lists folders with a trailing slash, so entering bootani/ first is needed
		// before mine.zip appears.
		choose("bootani/");
		choose("mine.zip");
		assertEquals("mine.zip", field(d, R.id.baFile));
		press(d, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The install ends in a hot reboot run off the main thread, so the log is polled for about
		// 20 s.
		for (int i = 0; i < 200 && !log().contains("killall zygote"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(log().contains("killall zygote"));
		assertArrayEquals(zip, Files.readAllBytes(phone("system/media/bootanimation.zip").toPath()));
	}

	@Test
	public void removeTweaksKeepsOnlyBuildPropScript() throws Exception {
		Main main = startMain();
		// Empty files are enough, because remove-tweaks decides by file name and must leave only
		// 00.build.prop.sh.
		for (String name : new String[] {"00.build.prop.sh", "03.cpupolicy.sh", "05.scheduler.sh", "07.3G4GTweak.sh"})
			script(name).createNewFile();
		tap(main, 2, "135");
		press(shown(R.id.descText), AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(new String[] {"00.build.prop.sh"}, new File(Common.SCRIPT_DIR_PATH).list());
		assertEquals(main.getString(R.string.remove_tweaks_msg_02), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void checksStopMinAboveMaxAndFileNotZip() throws Exception {
		phone("sdcard/logo.png").createNewFile();
		Main main = startMain();
		// A minimum above the maximum shows cpupolicyalert1, and the files keep the phone's
		// starting policy, pegasusq 200000 1400000.
		cpuPolicy(main, "1400Mhz", "200Mhz", "ondemand", AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.cpupolicyalert1), shadowOf(dialog()).getMessage().toString());
		assertEquals("pegasusq 200000 1400000", cpu());
		tap(main, 2, "112");
		AlertDialog d = shown(R.id.baFile);
		d.findViewById(R.id.btnFile1).performClick();
		// Choosing a non-zip file shows layout_message_11 and leaves the file field empty.
		choose("logo.png");
		assertEquals(main.getString(R.string.layout_message_11), shadowOf(dialog()).getMessage().toString());
		assertEquals("", field(d, R.id.baFile));
	}

	@Test
	public void noGovernorAndBadAdjValuesShowAlerts() throws Exception {
		// An empty governor list makes the apply fail; the error dialog names the exception, and
		// the policy files stay unchanged.
		Files.writeString(phone(CPU + "available_governors").toPath(), "");
		Main main = startMain();
		tap(main, 2, "121");
		press(shown(R.id.scalminspinner), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("NullPointerException"));
		assertEquals("pegasusq 200000 1400000", cpu());
		tap(main, 2, "102");
		AlertDialog d = shown(R.id.rampreset);
		((EditText) d.findViewById(R.id.adj3)).setText("");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.messsage_20), shadowOf(dialog()).getMessage().toString());
		((EditText) d.findViewById(R.id.adj3)).setText("two");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("NumberFormatException"));
		assertEquals("0,1,2,4,9,15", read(LMK + "adj").trim());
	}

	@Test
	public void networkTweakKeepsEachValueWithItsProperty() throws Exception {
		// With hsxpa missing from build.prop, the message must show it empty and keep gprsclass at
		// 10, not shift the values up one property.
		Files.writeString(phone("system/build.prop").toPath(), read("system/build.prop").replace("ro.ril.hsxpa=1\n", ""));
		Main main = startMain();
		assertTrue(option(main, 2).contains("ro.ril.hsxpa=\nro.ril.gprsclass=10\n"));
	}

	private static void cpuPolicy(Main main, String min, String max, String governor, int button) {
		tap(main, 2, "121");
		pick(R.id.scalminspinner, min);
		pick(R.id.scalmaxspinner, max);
		pick(R.id.scalgovspinner, governor);
		// The dialog holding scalminspinner is the policy dialog, so the chosen button is pressed
		// on it.
		press(shown(R.id.scalminspinner), button);
	}

	/** Opens the 3G/4G tweak and checks an option; gives the message shown over it, if any. */
	private static String option(Main main, int option) {
		tap(main, 2, "117");
		// The message is read before checking an option, because checking can open a newer dialog,
		// which dialog() would return instead.
		CharSequence message = shadowOf(dialog()).getMessage();
		((RadioGroup) shown(R.id.radioGroup).findViewById(R.id.radioGroup)).check(option);
		idle();
		return message == null ? "" : message.toString();
	}

	/** The latest dialog shown that holds the view. */
	private static AlertDialog shown(int id) {
		// Earlier dialogs stay in the shown list, so the search runs newest first, and a reopened
		// dialog wins over a stale copy.
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).findViewById(id) != null) return (AlertDialog) all.get(i);
		throw new AssertionError("no dialog holds " + id);
	}

	private static void pick(int spinner, String item) {
		Spinner s = (Spinner) shown(spinner).findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
		idle();
		assertEquals(item, s.getSelectedItem());
	}

	/** Taps an entry in the file chooser's list. */
	private static void choose(String entry) {
		idle();
		// The chooser's dialog view is the ListView itself, and performItemClick with a null view
		// is enough to fire its listener.
		ListView list = (ListView) shadowOf(dialog()).getView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(entry)) list.performItemClick(null, i, i);
		idle();
	}

	private static String field(AlertDialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	private static String cpu() throws Exception {
		return read(CPU + "governor").trim() + " " + read(CPU + "min_freq").trim() + " " + read(CPU + "max_freq").trim();
	}

	private static String queues() throws Exception {
		return read("sys/block/mmcblk0/queue/scheduler").trim() + " " + read("sys/block/mmcblk1/queue/scheduler").trim();
	}

	private static File script(String name) {
		return new File(Common.SCRIPT_DIR_PATH, name);
	}

	private static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}
}
