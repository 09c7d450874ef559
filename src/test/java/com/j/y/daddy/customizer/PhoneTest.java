/*
 * Base class for every test here. Before each test it rebuilds the phone folder tree under
 * PHONE_ROOT with the reset script and copies model, manufacturer and brand from the phone's
 * properties into Build. It also mounts external storage on the phone's sdcard folder and
 * registers the SMS and call-log provider. The static helpers start Main, tap list entries, press
 * dialog buttons, drain the main looper, and read files and properties back from the phone.
 */
package com.j.y.daddy.customizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Host side of the phone stand-in (stubs/device): run under stubs/device/run, it lays the phone
 * afresh before each test, tells Android what the stand-in phone is (Build fields from its
 * build.prop, external storage mounted on its sdcard folder), and starts Main as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	/**
	 * Root of the phone folder tree, taken from the environment set by the runner script; it is
	 * null outside that script, and layPhone then refuses to run.
	 */
	protected static final String PHONE_ROOT = System.getenv("PHONE_ROOT");

	@Before
	public void layPhone() throws Exception {
		if (PHONE_ROOT == null) throw new IllegalStateException("run the tests under stubs/device/run");
		// Resets the phone to its start state so that no test sees files left by another.
		sh(System.getenv("PHONE_SOURCE") + "/reset");
		ShadowBuild.setModel(prop("ro.product.model"));
		ShadowBuild.setManufacturer(prop("ro.product.manufacturer"));
		ShadowBuild.setBrand(prop("ro.product.brand"));
		File sdcard = phone("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Common.SDCardRootPath is a static shared by all tests, so it is set again each time to
		// the fresh sdcard folder.
		Common.SDCardRootPath = sdcard.getAbsolutePath();
		// the phone's SMS and call-log providers (stand-in: stubs/java/phone)
		Robolectric.setupContentProvider(phone.PhoneProvider.class, "sms;call_log");
	}

	protected static Main startMain() {
		// setup runs create, start and resume as a launch would; idle then runs the work Main
		// posted while starting.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	/** Opens the tab and taps the menu entry whose code is given. */
	protected static void tap(Main main, int tab, String code) {
		main.getActionBar().setSelectedNavigationItem(tab);
		idle();
		ListView list = (ListView) main.findViewById(LIST_IDS[tab]);
		// Entries are matched by their code, the adapter item, not by position, because positions
		// shift when an entry is left out. An unknown code fails with AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (code.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + code + " on tab " + tab);
	}

	/**
	 * Indexed by tab number; tab 0 shows no list, hence its 0.
	 */
	protected static final int[] LIST_IDS = {0, R.id.listView1, R.id.listView2, R.id.listView3, R.id.listView4, R.id.listView5};

	protected static AlertDialog dialog() {
		// Returns the latest dialog of any kind, cast to AlertDialog; if a plain Dialog is the
		// latest, the cast fails.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected static void idle() {
		// Runs every task queued on the main looper, so UI work posted by a click or a background
		// job is done before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A path on the stand-in phone, as the test's own JVM sees it. */
	protected static File phone(String path) {
		return new File(PHONE_ROOT, path);
	}

	protected static String read(String path) throws Exception {
		return new String(Files.readAllBytes(phone(path).toPath()), StandardCharsets.UTF_8);
	}

	/** The commands that the stand-in recorded instead of acting (reboots, remounts, killall). */
	protected static String log() throws Exception {
		return read("log");
	}

	protected static String prop(String name) throws Exception {
		// getprop output ends in a newline, which trim drops so the value can be compared
		// directly.
		return sh("getprop " + name).trim();
	}

	protected static String sh(String cmd) throws Exception {
		// stderr is merged into stdout, and the output is read in full before waitFor, so the
		// child process never blocks on a full pipe.
		Process p = new ProcessBuilder("/bin/sh", "-c", cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}
}
