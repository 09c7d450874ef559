/*
 * Opens the tuning screens that Main's menu starts as separate Activities. It checks what they
 * show from the phone files and what they write back. The one-touch screens apply through btn91 or
 * btn92 followed by confirmation dialogs. The voltage, governor and GPU screens answer btn91 with
 * an upgrade prompt, so applyBehindGate() dismisses that path and calls the private
 * applyMain(boolean) by reflection, then confirms twice. Results are read back from sysfs files,
 * build.prop, properties and the scripts under Common.SCRIPT_DIR_PATH.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class TuningScreensTest extends PhoneTest {

	@Test
	public void oneTouchTweakShowsThePhoneAndAppliesAndSaves() throws Exception {
		OneTouchTweak a = open(1, "131", OneTouchTweak.class);
		// The selections must match the phone's starting values, which shows the screen reads the
		// live files when it opens.
		assertEquals("200MHz 1400MHz pegasusq cfq 500MHz AFTR cubic", sel(a, R.id.spinner11, R.id.spinner12, R.id.spinner21, R.id.spinner22, R.id.spinner82, R.id.spinner41, R.id.spinnerA6));
		assertEquals("128 touch2wake 45", text(a, R.id.txtVal91) + " " + text(a, R.id.txtValA3) + " " + text(a, R.id.txtValA32));
		assertEquals(0, ((SeekBar) a.findViewById(R.id.seekBar91)).getProgress()); // 128 KB is the bar's first step
		assertTrue(((CheckBox) a.findViewById(R.id.check61)).isChecked());
		// A layout height of 0 is how the screen hides the GPU clock row on this board.
		assertEquals(0, a.findViewById(R.id.gpu_layout).getLayoutParams().height); // Adreno clock: not on this Exynos board

		pick(a, R.id.spinner12, "1200MHz");
		pick(a, R.id.spinner21, "ondemand");
		pick(a, R.id.spinner22, "deadline");
		pick(a, R.id.spinner31, "NO_GENTLE_FAIR_SLEEPERS");
		pick(a, R.id.spinner41, "AFTR+LPA");
		pick(a, R.id.spinnerA6, "reno");
		pick(a, R.id.spinnerA3, "Enable");
		((SeekBar) a.findViewById(R.id.seekBarA32)).setProgress(10);
		((SeekBar) a.findViewById(R.id.seekBar91)).setProgress(3);
		((SeekBar) a.findViewById(R.id.seekBar71)).setProgress(4);
		((CheckBox) a.findViewById(R.id.check61)).setChecked(false);
		((CheckBox) a.findViewById(R.id.checkA4)).setChecked(true);
		((CheckBox) a.findViewById(R.id.checkA1)).setChecked(true);
		// btn92 both applies and saves, which the script list checked below depends on.
		a.findViewById(R.id.btn92).performClick();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);

		String c = "sys/devices/system/cpu/";
		// Each pair is a phone file and its expected content; the path is passed as the assert
		// message so a failure names the file.
		String[][] want = {{c + "cpu0/cpufreq/scaling_max_freq", "1200000"}, {c + "cpu0/cpufreq/scaling_governor", "ondemand"},
				{"sys/block/mmcblk0/queue/scheduler", "deadline"}, {"sys/kernel/debug/sched_features", "NO_GENTLE_FAIR_SLEEPERS"},
				{"sys/module/cpuidle_exynos4/parameters/enable_mask", "3"}, {"proc/sys/net/ipv4/tcp_congestion_control", "reno"},
				{"sys/class/misc/touchwake/enabled", "1"}, {"sys/class/misc/touchwake/delay", "10000"},
				{"sys/block/mmcblk0/queue/read_ahead_kb", "512"}, {"sys/block/mmcblk1/queue/read_ahead_kb", "128"},
				{"sys/power/fb_delay", "100"}, {"sys/kernel/dyn_fsync/Dyn_fsync_active", "0"},
				{"sys/module/intelli_plug/parameters/intelli_plug_active", "1"}, {"sys/kernel/fast_charge/force_fast_charge", "1"}};
		for (String[] w : want) assertEquals(w[0], w[1], read(w[0]).trim());
		String[] scripts = new File(Common.SCRIPT_DIR_PATH).list();
		// File.list gives no fixed order, so the names are sorted before they are compared as one
		// string.
		Arrays.sort(scripts);
		assertEquals("[03.cpupolicy.sh, 05.scheduler.sh, 08.gentlefairsleepers.sh, 09.cpu_idle_mode.sh, 10.multicore_power_saving.sh, "
				+ "11.dynamic_fsync.sh, 12.suspend_delay.sh, 13.suspend_freq.sh, 14.read_ahead.sh, 15.charge_control.sh, 17.wake_control.sh, "
				+ "18.intelliplug.sh, 20.zramctrl.sh, 22.tcp_congestion.sh]", Arrays.toString(scripts));
		assertTrue(script("14.read_ahead.sh").contains("echo \"512\" > /sys/block/mmcblk0/queue/read_ahead_kb\n"));
	}

	@Test
	public void oneTouchTweakRefusesMinAboveMax() throws Exception {
		OneTouchTweak a = open(1, "131", OneTouchTweak.class);
		pick(a, R.id.spinner11, "1200MHz");
		pick(a, R.id.spinner12, "1000MHz");
		a.findViewById(R.id.btn91).performClick();
		idle();
		assertEquals(a.getString(R.string.twk_message_011), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void oneTouchSettingShowsPropsAndWritesChanges() throws Exception {
		OneTouchSetting a = open(1, "132", OneTouchSetting.class);
		// The screen shows the current scan interval, the second value and a density of 320 read
		// from the phone.
		assertEquals("15 60 320", text(a, R.id.txtVal1) + " " + text(a, R.id.txtVal2) + " " + text(a, R.id.txtVal4));
		assertTrue(((RadioButton) a.findViewById(R.id.radio31)).isChecked());
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(6);
		((SeekBar) a.findViewById(R.id.seekBar4)).setProgress(8);
		a.findViewById(R.id.radio32).performClick();
		pick(a, R.id.spinner53, "128m");
		a.findViewById(R.id.btn91).performClick();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);

		// Progress 6 on seekBar1 yields a scan interval of 30, radio32 sets persist.sys.ui.hw to
		// true, and the heap spinner's item is written unchanged.
		assertEquals("30 true 128m", prop("wifi.supplicant_scan_interval") + " " + prop("persist.sys.ui.hw") + " " + prop("dalvik.vm.heapsize"));
		// The density goes into build.prop, while the other values become setprop lines in
		// 00.build.prop.sh.
		assertTrue(read("system/build.prop").contains("\nro.sf.lcd_density=240\n"));
		String boot = script("00.build.prop.sh");
		assertTrue(boot.contains("setprop wifi.supplicant_scan_interval 30\n") && boot.contains("setprop dalvik.vm.heapsize 128m\n"));
		assertEquals(a.getString(R.string.set_msg_02), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void cpuVoltageListsTheTableAndAppliesBehindTheGate() throws Exception {
		CPUVoltageControl a = open(2, "136", CPUVoltageControl.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The table has 13 rows, and switching to vsel display shows the first row's 1275 mV as
		// 54.
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("1400MHz 1275 mV", row(list, 0));
		a.findViewById(R.id.radio12).performClick();
		assertEquals("1400MHz 54 vsel", row(list, 0));
		pick(a, R.id.spinner, "-2 vsel");
		// The -2 vsel shift moves every row; it shows as 1275 becoming 1250 in the mV table
		// written later.
		a.findViewById(R.id.btn).performClick();
		assertEquals("200MHz 22 vsel", row(list, 12));
		applyBehindGate(a, true);
		assertEquals("1250 1200 1150 1100 1050 1000 950 925 900 875 875 875 875", read("sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table").trim());
	}

	@Test
	public void governorControlListsTunablesAndAppliesBehindTheGate() throws Exception {
		GovernorControl a = open(2, "137", GovernorControl.class);
		assertEquals("Current governor: pegasusq", text(a, R.id.msg01));
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("cpu_down_rate 20", row(list, 0));
		View up = list.getAdapter().getView(6, null, list);
		EditText edit = (EditText) up.findViewById(R.id.edtVolt);
		assertEquals("up_threshold 85", row(list, 6));
		edit.setText("ninety");
		// Calling the focus listener directly stands for leaving the field. A non-numeric entry
		// reverts to 85, while "90 " with a trailing space is accepted and written as 90.
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		assertEquals("85", edit.getText().toString());
		edit.setText("90 ");
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		applyBehindGate(a, true);
		assertEquals("90", read("sys/devices/system/cpu/cpufreq/pegasusq/up_threshold").trim());
	}

	@Test
	public void gpuControlShowsClocksAndVoltsAndSavesBehindTheGate() throws Exception {
		GPUControl a = open(2, "138", GPUControl.class);
		assertEquals("160MHz 533MHz", sel(a, R.id.spinner11, R.id.spinner12));
		ListView volts = (ListView) a.findViewById(R.id.listView);
		assertEquals("440 1025 mV", row(volts, 3));
		// Clearing row 0 must keep its old value, so 875 stays first in volt_table.
		EditText cleared = (EditText) volts.getAdapter().getView(0, null, volts).findViewById(R.id.edtVolt);
		cleared.setText("");
		cleared.getOnFocusChangeListener().onFocusChange(cleared, false);
		pick(a, R.id.spinner12, "440MHz");
		// The flag goes straight to applyMain; even with false, the GPU script is saved, as
		// checked below.
		applyBehindGate(a, false);
		assertEquals("440", read("sys/devices/system/gpu/max_freq").trim());
		assertEquals("875 900 950 1025 1075", read("sys/devices/system/gpu/volt_table").trim());
		String boot = script("21.gpuctrl.sh");
		assertTrue(boot.contains("busybox chmod 644 /sys/devices/system/gpu/max_freq\necho 440 > /sys/devices/system/gpu/max_freq\n"));
		// The chmod mode must stay its own command and never run into the echo redirection.
		assertFalse(boot.contains("644 >"));
	}

	@Test
	public void oneTouchTweakReportsAFailedPolicyStep() throws Exception {
		OneTouchTweak a = open(1, "131", OneTouchTweak.class);
		// A directory at the script's path makes writing the policy script fail.
		new File(a.getFilesDir(), "03.cpupolicy.sh").mkdirs(); // the policy script can't be written
		pick(a, R.id.spinner12, "1200MHz");
		a.findViewById(R.id.btn91).performClick();
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The failure is reported as an exception message, no success toast is shown, and max_freq
		// keeps its 1400000.
		assertEquals("java.lang.Exception: " + a.getString(R.string.messsage1004), shadowOf(dialog()).getMessage().toString());
		assertFalse(a.getString(R.string.twk_message_009).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1400000", read("sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq").trim());
	}

	@Test
	public void cpuVoltageKeepsTheOldValueOfAnEmptyField() throws Exception {
		CPUVoltageControl a = open(2, "136", CPUVoltageControl.class);
		ListView list = (ListView) a.findViewById(R.id.listView);
		EditText edit = (EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.edtVolt);
		edit.setText("");
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		a.findViewById(R.id.radio12).performClick();
		pick(a, R.id.spinner, "-2 vsel");
		a.findViewById(R.id.btn).performClick();
		applyBehindGate(a, true);
		// Only the emptied first row keeps 1275; the other 12 rows still take the -2 vsel shift.
		assertEquals("1275 1200 1150 1100 1050 1000 950 925 900 875 875 875 875", read("sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table").trim());
	}

	@Test
	public void gpuStepFileWithFewerStepsThanRowsApplies() throws Exception {
		// Without freq_table, the screen reads clock steps from gpu_control. That file holds just
		// two steps, fewer than the screen's rows, and writing must still give one value per step.
		phone("sys/devices/system/gpu/freq_table").delete();
		File steps = phone("sys/class/misc/gpu_clock_control/gpu_control");
		steps.getParentFile().mkdirs();
		Files.writeString(steps.toPath(), "Step0: 160\nStep1: 266\n");
		GPUControl a = open(2, "138", GPUControl.class);
		pick(a, R.id.spinner22, "350MHz");
		applyBehindGate(a, true);
		assertEquals("160 350", read("sys/class/misc/gpu_clock_control/gpu_control").trim());
	}

	/** Taps the menu entry and builds the Activity it started. */
	private static <T extends Activity> T open(int tab, String code, Class<T> cls) {
		Main main = startMain();
		tap(main, tab, code);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The class check fails early if the menu code starts a different screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** The free edition's apply button shows the upgrade prompt; then runs the paid edition's apply and confirms twice. */
	private static void applyBehindGate(Activity a, boolean now) throws Exception {
		// Dismissing the current dialog makes the isShowing check below pass only for a dialog
		// that the click itself opened.
		dialog().dismiss();
		a.findViewById(R.id.btn91).performClick();
		idle();
		assertTrue(dialog().isShowing());
		assertEquals(a.getString(R.string.messsagepro), shadowOf(dialog()).getTitle().toString());
		// getDeclaredMethod finds only methods declared on the Activity's own class, and
		// setAccessible lets a private one be called.
		Method apply = a.getClass().getDeclaredMethod("applyMain", boolean.class);
		apply.setAccessible(true);
		apply.invoke(a, now);
		idle();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	private static void pick(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		for (int i = 0; i < s.getCount(); i++) {
			// Items are compared through toString, since the adapters need not hold Strings; the
			// first match wins, and no match throws.
			if (s.getItemAtPosition(i).toString().equals(item)) {
				s.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no " + item);
	}

	private static String sel(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		// A space is added only once something is in the builder, so there is no leading
		// separator.
		for (int id : ids) b.append(b.length() > 0 ? " " : "").append(((Spinner) a.findViewById(id)).getSelectedItem());
		return b.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A list row as shown: name or clock, value, unit. */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		// trim drops the gap left by an empty unit or clock, as in "up_threshold 85", which has no
		// unit.
		return (text(v, R.id.txtClock) + " " + text(v, R.id.edtVolt) + " " + text(v, R.id.txtUnit)).trim();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String script(String name) throws Exception {
		// The whole script is returned as text so tests can search it for exact lines.
		return new String(Files.readAllBytes(Paths.get(Common.SCRIPT_DIR_PATH, name)));
	}
}
