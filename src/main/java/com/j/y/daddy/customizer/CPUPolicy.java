/*
 * Shows a dialog for choosing cpu0's minimum and maximum scaling frequency and its governor, then
 * passes the choice to Main.OSYS.ExecuteCPUPolicyOnlyScript. CPUPolicyDialog reads the current
 * values and the available frequencies and governors from the cpu0 cpufreq files through
 * Main.OCOM. It fills three spinners from the layout given to the constructor and preselects the
 * current values. Its buttons call setCpuPolicy, which turns the spinner labels back into sysfs
 * values, checks min against max and asks for confirmation. The spinners and pending values are
 * instance fields, so setCpuPolicy only works after CPUPolicyDialog has filled the spinners.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPUPolicy<T> {

	private View layoutPub = null;
	/**
	 * Static, so all instances share it, and each constructor call overwrites it with the layout's
	 * context; every dialog and error log uses it.
	 */
	private static Context currActivity = null;
	private Spinner scalminspinner, scalmaxspinner, scalgovspinner;
	private int scalminindex, scalmaxindex, scalgovindex;
	/**
	 * Labels are built as value divided by scalDevideNum plus scalDisplayUnit, and setCpuPolicy
	 * reverses this: 1200000 becomes "1200Mhz" and then 1200000 again.
	 */
	private static String scalDisplayUnit = "Mhz";
	private static int scalDevideNum = 1000;
	/**
	 * Set by setCpuPolicy and read later by the confirmation OK listener, so the listener knows
	 * which button opened the confirmation.
	 */
	private boolean tmpNowFlag = false;
	/**
	 * Decimal strings in the sysfs unit, kept between setCpuPolicy and its confirmation listener.
	 */
	private String newScalMinValue, newScalMaxValue;

	/**
	 * The context argument is not used; the context is taken from the layout view.
	 */
	public CPUPolicy(Context context, View layout) {
		this.layoutPub = layout;
		currActivity = this.layoutPub.getContext();
	}

	public void CPUPolicyDialog() {
		try {
			String SCALMIN, SCALMAX, SCALGOV, SCALCLKStr, SCALGOVStr;
			// Reset so that a current value missing from its list leaves that spinner on its first
			// entry.
			scalminindex = scalmaxindex = scalgovindex = 0;
			SCALMIN = Main.OCOM
					.ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq");
			SCALMAX = Main.OCOM
					.ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
			SCALGOV = Main.OCOM
					.ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
			SCALCLKStr = Main.OCOM
					.ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies");
			SCALGOVStr = Main.OCOM
					.ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors");
			// Null outputs become empty strings, so the trim and split calls below never see null.
			if (SCALCLKStr == null)
				SCALCLKStr = "";
			if (SCALGOVStr == null)
				SCALGOVStr = "";
			// Fallbacks when no available-frequency list was read: first the /proc overclock
			// frequency file, whose commas become spaces, otherwise a range from cpuinfo_min_freq
			// to cpuinfo_max_freq.
			if (SCALCLKStr.trim().equals("")) {
				if (new File("/proc/tegrak/overclock/frequency").exists()) {
					SCALCLKStr = Main.OCOM
							.ExcuteProcessResult("cat /proc/tegrak/overclock/frequency");
					if (!SCALCLKStr.trim().equals(""))
						SCALCLKStr = SCALCLKStr.replaceAll(",", " ");
				} else {
					String stFreq = Main.OCOM
							.ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
					String edFreq = Main.OCOM
							.ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
					if (!(stFreq == null || edFreq == null
							|| stFreq.equals("") || edFreq.equals(""))) {
						// Steps by 100000 up to and including the max: min 200000 and max 500000
						// give "200000 300000 400000 500000". A max that is not a whole number of
						// steps above min is not included.
						for (long clk = Long.parseLong(stFreq); clk <= Long
								.parseLong(edFreq); clk += 100000) {
							if (!SCALCLKStr.trim().equals(""))
								SCALCLKStr = SCALCLKStr + " ";
							SCALCLKStr = SCALCLKStr + clk;
						}
					}
				}
			}
			// An empty list only raises an alert; the method still goes on and builds empty
			// spinners.
			if (SCALCLKStr.trim().equals(""))
				Main.OCOM.showAlert(currActivity
						.getString(R.string.messsage1013));

			List<String> scalList = new ArrayList<String>();
			int i;
			int idx = 0, j;
			String[] getList1 = SCALCLKStr.split(" ");
			for (i = 0; i < getList1.length; i++) {
				if (getList1[i].trim().equals(""))
					continue;
				// Example: "1200000" divided by 1000 gives 1200, so the label is "1200Mhz".
				long getValue = Long.parseLong(getList1[i])
						/ scalDevideNum;
				scalList.add(getValue + scalDisplayUnit);
				// idx counts only non-empty entries, so it matches the spinner position even when
				// the split produced empty pieces.
				if (getList1[i].trim().equals(SCALMIN))
					scalminindex = idx;
				if (getList1[i].trim().equals(SCALMAX))
					scalmaxindex = idx;
				idx++;
			}
			scalminspinner = (Spinner) layoutPub
					.findViewById(R.id.scalminspinner);
			// The min and max spinners show the same label list, each through its own adapter.
			ArrayAdapter<String> adapterArr1 = new ArrayAdapter<String>(
					currActivity, android.R.layout.simple_spinner_item, scalList);
			adapterArr1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			scalminspinner.setAdapter(adapterArr1);
			scalmaxspinner = (Spinner) layoutPub
					.findViewById(R.id.scalmaxspinner);
			ArrayAdapter<String> adapterArr2 = new ArrayAdapter<String>(
					currActivity, android.R.layout.simple_spinner_item, scalList);
			adapterArr2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			scalmaxspinner.setAdapter(adapterArr2);

			List<String> scalgovList = new ArrayList<String>();
			idx = 0;
			String[] getList2 = SCALGOVStr.split(" ");
			// Same pass as for frequencies, but governor names are kept as read, with no unit.
			for (j = 0; j < getList2.length; j++) {
				if (getList2[j].trim().equals(""))
					continue;
				scalgovList.add(getList2[j]);
				if (getList2[j].trim().equals(SCALGOV))
					scalgovindex = idx;
				idx++;
			}
			scalgovspinner = (Spinner) layoutPub
					.findViewById(R.id.scalgovspinner);
			ArrayAdapter<String> adapterArr3 = new ArrayAdapter<String>(
					currActivity, android.R.layout.simple_spinner_item,
					scalgovList);
			adapterArr3
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			scalgovspinner.setAdapter(adapterArr3);
			// Selections are set only after every adapter is attached.
			scalminspinner.setSelection(scalminindex);
			scalmaxspinner.setSelection(scalmaxindex);
			scalgovspinner.setSelection(scalgovindex);

			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			builder.setView(layoutPub);
			AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity.getString(R.string.cpupolicydialog));
			// setButton, setButton3 and setButton2 give the positive, neutral and negative
			// buttons. The positive one applies with nowFlag true. The neutral one applies with
			// false, and only when Main.OCOM.CheckSD returns true.
			dialog.setButton(
					currActivity.getString(R.string.okapplytemp),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setCpuPolicy(true);
						}
					});
			dialog.setButton3(
					currActivity.getString(R.string.okapplycon),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (Main.OCOM.CheckSD()) {
								setCpuPolicy(false);
							} else {
								Main.OCOM.showAlert(currActivity
										.getString(R.string.sdcardnotready));
							}
						}
					});
			dialog.setButton2(currActivity.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}

	/**
	 * nowFlag picks the confirmation message and reaches the script call through tmpNowFlag.
	 */
	private void setCpuPolicy(boolean nowFlag) {
		tmpNowFlag = nowFlag;
		try {
			String msg;
			if (nowFlag) {
				msg = currActivity.getString(R.string.applytempmsg);
			} else {
				msg = currActivity.getString(R.string.applyconmsg);
			}
			String minString = scalminspinner.getSelectedItem().toString();
			String maxString = scalmaxspinner.getSelectedItem().toString();
			// Strips the unit suffix by its length and multiplies back: "1200Mhz" gives "1200",
			// then "1200000".
			newScalMinValue = ""
					+ (Long.parseLong(minString.substring(0, minString.length()
							- scalDisplayUnit.length())) * scalDevideNum);
			newScalMaxValue = ""
					+ (Long.parseLong(maxString.substring(0, maxString.length()
							- scalDisplayUnit.length())) * scalDevideNum);
			// Compared as numbers, not strings, so "800000" is correctly below "1200000". Equal
			// values pass, and min above max only shows an alert and applies nothing.
			if (Long.parseLong(newScalMinValue) > Long
					.parseLong(newScalMaxValue)) {
				Main.OCOM.showAlert(R.string.cpupolicyalert1);
			} else {
				new AlertDialog.Builder(currActivity)
						.setTitle("CPU Policy")
						.setMessage(msg)
						.setPositiveButton(
								currActivity.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The governor is read from its spinner when OK is
										// pressed, not when the dialog first opened. An empty
										// list gives null here, which is reported as an alert.
										try {
										Main.OSYS
												.ExecuteCPUPolicyOnlyScript(
														true,
														scalgovspinner
																.getSelectedItem()
																.toString(),
														newScalMinValue,
														newScalMaxValue,
														tmpNowFlag, true, false);
										} catch (Exception e) {
											Log.d(currActivity.getString(R.string.logerrtag), e.toString());
											Main.OCOM.showAlert(e.toString());
										}
									}
								})
						.setNegativeButton(
								currActivity.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		} catch (Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}
}
