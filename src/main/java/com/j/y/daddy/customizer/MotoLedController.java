/*
 * enable runs su and writes 255 for on or 0 for off into SPOTLIGHT_FILE through the shell's
 * standard input, then blocks until the shell exits. Any failure, including su being absent or
 * refused, is only printed.
 */
package com.j.y.daddy.customizer;

import java.io.DataOutputStream;

/**
 * Torch of Motorola phones: their camera LED is switched through the spotlight LED's brightness
 * file, written by the root shell.
 */
public class MotoLedController {
	private static final String SPOTLIGHT_FILE = "/sys/class/leds/spotlight/brightness";

	public void enable(boolean on) {
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("echo " + (on ? 255 : 0) + " > " + SPOTLIGHT_FILE + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
