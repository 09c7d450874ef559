/*
 * Checks that the boot receiver and the start-up service replay saved tweak scripts on the
 * simulated phone. The tests save settings through Main's jobs, which change the live file and
 * also leave a script under Common.SCRIPT_DIR_PATH. They then put fresh-boot values back in the
 * phone files and send BOOT_COMPLETED. Next they build the service from the intent the receiver
 * started and poll until the service stops itself. All state passes through phone files and
 * Common's shared preferences, so each test must save before it boots.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class StartUpServiceTest extends PhoneTest {
	/**
	 * QUEUE is relative to the phone root, and BOOT_QUEUE marks cfq as the active entry; the
	 * kernel-change test compares it byte for byte, newline included.
	 */
	private static final String QUEUE = "sys/block/mmcblk0/queue/scheduler";
	private static final String BOOT_QUEUE = "noop deadline [cfq]\n";

	@Test
	public void bootRunsTheSavedScripts() throws Exception {
		saveScriptsAndReboot();
		boot();
		// trim drops any line end the script's write leaves, so only the scheduler name is
		// compared.
		assertEquals("deadline", read(QUEUE).trim());
		assertEquals("180", prop("wifi.supplicant_scan_interval"));
	}

	@Test
	public void bootAfterKernelChangeRemovesKernelScriptsFirst() throws Exception {
		saveScriptsAndReboot();
		// A stored kernel string unlike the phone's makes boot delete kernel-bound scripts such as
		// the scheduler one, so the queue keeps BOOT_QUEUE while the property script still runs.
		Common.setSharedPrefConfig("KERNEL", "3.0.31-old #1 SMP PREEMPT");
		boot();
		assertFalse(new File(Common.SCRIPT_DIR_PATH, "05.scheduler.sh").exists());
		assertEquals(BOOT_QUEUE, read(QUEUE));
		assertEquals("180", prop("wifi.supplicant_scan_interval"));
	}

	/** Saves the scheduler and a property persistently through the jobs' own save path, then lays the values a fresh boot has. */
	private static void saveScriptsAndReboot() throws Exception {
		phone(QUEUE).getParentFile().mkdirs();
		Files.writeString(phone(QUEUE).toPath(), BOOT_QUEUE);
		startMain();
		Main.OSYS.ExecuteSchedulerScript("deadline", true);
		Main.OSYS.setPropValueScript("wifi.supplicant_scan_interval", "180", true, false, true, false);
		assertEquals("deadline", read(QUEUE).trim());
		// Putting the queue back proves that the later "deadline" can only come from the boot
		// script.
		Files.writeString(phone(QUEUE).toPath(), BOOT_QUEUE);
		// With the property file gone, the property reads 15 again, so the 180 after boot must
		// come from the saved script.
		phone("property").delete();
		assertEquals("15", prop("wifi.supplicant_scan_interval"));
	}

	@Test
	public void bootLeavesTheScriptsRunningOffTheMainThread() throws Exception {
		startMain();
		File gate = phone("gate"), ran = phone("ran");
		// The script spins until the gate file exists and only then creates the ran file, so it
		// blocks for as long as the gate is missing.
		Files.writeString(new File(Common.SCRIPT_DIR_PATH, "00.applyfirst.sh").toPath(),
				"while [ ! -e " + gate + " ]; do sleep 0.1; done\ntouch " + ran + "\n");
		// The gate appears after 5 s, which keeps the script busy long after start() returns.
		new Thread(() -> {
			try {
				Thread.sleep(5000);
				gate.createNewFile();
			} catch (Exception e) {
			}
		}).start();
		AndromizerStartUpService service = start();
		// start() came back while the script was still waiting, which shows onStartCommand did not
		// run the scripts on the calling thread.
		assertFalse(ran.exists());
		awaitStop(service);
		assertTrue(ran.exists());
	}

	/** Delivers BOOT_COMPLETED, runs the service that the receiver started and waits until it stops itself. */
	private static void boot() throws Exception {
		awaitStop(start());
	}

	private static AndromizerStartUpService start() {
		Application app = RuntimeEnvironment.getApplication();
		// idle() lets the receiver handle the broadcast before the started-service intent is read.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AndromizerStartUpService.class.getName(), started.getComponent().getClassName());
		// create() and startCommand(0, 0) run the service's lifecycle by hand, since Robolectric
		// does not start services on its own.
		return Robolectric.buildService(AndromizerStartUpService.class, started).create().startCommand(0, 0).get();
	}

	private static void awaitStop(AndromizerStartUpService service) throws Exception {
		// The loop polls for up to 300 × 100 ms = 30 s, and the assert after it fails if the
		// service never stopped itself.
		for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(100);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
