/*
 * Holds one clock and voltage row for VolListCntlAdapter. volt_edt is the editable voltage,
 * volt_old keeps the starting value, and cpu_clock_disp joins clock and unit, so 1200 and MHz give
 * 1200MHz.
 */
package com.j.y.daddy.customizer;

import android.content.Context;

public class VolListItem {
	Context context;
	String cpu_clock;
	String cpu_unit;
	String volt_edt;
	String volt_old;
	String volt_unit;
	boolean hasFocus;
	String cpu_clock_disp;

	VolListItem(Context cntx, String clock, String volte, String cpuUnit, String voltUnit) {
		context = cntx;
		cpu_clock = clock;
		volt_edt = volte;
		volt_old = volte;
		cpu_unit = cpuUnit;
		volt_unit = voltUnit;
		hasFocus = false;

		cpu_clock_disp = cpu_clock+cpu_unit;
	}
}
