/*
 * Lets the user pick the Dalvik VM heap start size, growth limit and heap size from lists whose
 * ranges depend on total memory, and applies them with Main.OSYS.setPropValueScript.
 * DalvikHeapSizeDialog first reads MemTotal from /proc/meminfo. getCurrentValue then reads the
 * three current properties and shows them in the layout, after which the three spinners are filled
 * and preselected. A property with no current value has its spinner and button disabled, and
 * setDalvikHeapSize skips disabled spinners. The current values and spinners are instance fields
 * shared by these steps.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DalvikHeapSize<T> {

	private View layoutPub = null;
	private static Context currActivity = null;
	private Spinner startspinner, growspinner, sizespinner;
	private int startIndex, growIndex, sizeIndex;
	private String c_startsize = "", c_growsize = "", c_size = "";

	public DalvikHeapSize(Context context, View layout) {
		this.layoutPub = layout;
		currActivity = this.layoutPub.getContext();
	}

	public void DalvikHeapSizeDialog() {
		long memTotMB = 0;
		int ssi, sei, gsi, gei, gst, zsi, zei, zst;
		try {
			// Takes the first meminfo line, removes spaces, keeps the part after the colon and
			// strips the kB unit in any case before dividing by 1024: "MemTotal: 2048000 kB" gives
			// "2048000", which is 2000 MB.
			memTotMB = Long.parseLong(Main.OCOM
					.ExcuteProcessResult("cat /proc/meminfo").split("\n")[0]
					.replaceAll(" ", "").split(":")[1].replaceAll("KB", "")
					.replaceAll("kB", "").replaceAll("Kb", "")
					.replaceAll("kb", "").trim()) / 1024;
		} catch (Exception e) {
			// Total memory unknown: report it and continue with the smallest ranges
			try {
				Log.d(currActivity.getString(R.string.logerrtag), e.toString());
				Main.OCOM.showAlert("1:" + e.toString());
			} catch (Exception e2) {
				Log.d(currActivity.getString(R.string.logerrtag), e2.toString());
				Main.OCOM.showAlert(e2.toString());
				return;
			}
		}
		try {
			getCurrentValue();
			// -1 means no match; the loops below replace it when a current value is found in its
			// list.
			startIndex = growIndex = sizeIndex = -1;
			List<String> startList = new ArrayList<String>();
			List<String> growList = new ArrayList<String>();
			List<String> sizeList = new ArrayList<String>();
			// Ranges in MB chosen by total memory, and a failed memory read leaves 0, which falls
			// in the first band. Example: 800 MB gives start 8m to 32m, growth 32m to 64m in steps
			// of 4, and size 48m to 128m in steps of 8.
			if (memTotMB < 256) {
				ssi = 4;
				sei = 24;
				gsi = 16;
				gei = 32;
				gst = 4;
				zsi = 24;
				zei = 64;
				zst = 4;
			} else if (memTotMB < 512) {
				ssi = 4;
				sei = 24;
				gsi = 16;
				gei = 32;
				gst = 4;
				zsi = 24;
				zei = 72;
				zst = 4;
			} else if (memTotMB < 1024) {
				ssi = 8;
				sei = 32;
				gsi = 32;
				gei = 64;
				gst = 4;
				zsi = 48;
				zei = 128;
				zst = 8;
			} else {
				ssi = 8;
				sei = 32;
				gsi = 32;
				gei = 128;
				gst = 8;
				zsi = 64;
				zei = 256;
				zst = 8;
			}
			int i;
			int idx = 0;
			// The start list always steps by 4. Matching ignores case, so a current "16M" selects
			// "16m".
			for (i = ssi; i <= sei; i += 4) {
				startList.add(i + "m");
				if (c_startsize.trim().equalsIgnoreCase(i + "m"))
					startIndex = idx;
				idx++;
			}
			idx = 0;
			// With the 800 MB band this gives 32m, 36m and so on up to 64m: nine entries.
			for (i = gsi; i <= gei; i += gst) {
				growList.add(i + "m");
				if (c_growsize.trim().equalsIgnoreCase(i + "m"))
					growIndex = idx;
				idx++;
			}
			idx = 0;
			for (i = zsi; i <= zei; i += zst) {
				sizeList.add(i + "m");
				if (c_size.trim().equalsIgnoreCase(i + "m"))
					sizeIndex = idx;
				idx++;
			}
			try {
				startspinner = (Spinner) layoutPub
						.findViewById(R.id.startspinner);
				growspinner = (Spinner) layoutPub.findViewById(R.id.growspinner);
				sizespinner = (Spinner) layoutPub.findViewById(R.id.sizespinner);
				// An empty current value disables the spinner and its button instead of filling
				// it; the size spinner is always filled and never disabled.
				if (!c_startsize.equals("")) {
					ArrayAdapter<String> adapterArr1 = new ArrayAdapter<String>(
							currActivity,
							android.R.layout.simple_spinner_item, startList);
					adapterArr1
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					startspinner.setAdapter(adapterArr1);
				} else {
					startspinner.setEnabled(false);
					((Button) layoutPub.findViewById(R.id.btn1))
							.setEnabled(false);
				}
				if (!c_growsize.equals("")) {
					ArrayAdapter<String> adapterArr2 = new ArrayAdapter<String>(
							currActivity,
							android.R.layout.simple_spinner_item, growList);
					adapterArr2
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					growspinner.setAdapter(adapterArr2);
				} else {
					growspinner.setEnabled(false);
					((Button) layoutPub.findViewById(R.id.btn2))
							.setEnabled(false);
				}
				ArrayAdapter<String> adapterArr3 = new ArrayAdapter<String>(
						currActivity, android.R.layout.simple_spinner_item,
						sizeList);
				adapterArr3
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sizespinner.setAdapter(adapterArr3);
			} catch (Exception e) {
				Log.d(currActivity.getString(R.string.logerrtag), e.toString());
				Main.OCOM.showAlert("2:" + e.toString());
			}
			// An index stays -1 when the current value is not in its list.
			startspinner.setSelection(startIndex);
			growspinner.setSelection(growIndex);
			sizespinner.setSelection(sizeIndex);
			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			builder.setView(layoutPub);
			AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity.getString(R.string.dalvikheapdialog));
			dialog.setButton(currActivity.getString(R.string.okapply),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setDalvikHeapSize();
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
	 * Any failure while reading the properties is ignored, and the reset and null checks leave
	 * unread values empty. The label joins the non-empty values with commas after the dheapcomment
	 * text, for example "8m, 64m, 128m".
	 */
	private void getCurrentValue() {
		String currentMsg;
		c_startsize = c_growsize = c_size = "";
		try {
			c_startsize = Main.OCOM
					.ExcuteProcessResult("getprop dalvik.vm.heapstartsize");
			c_growsize = Main.OCOM
					.ExcuteProcessResult("getprop dalvik.vm.heapgrowthlimit");
			c_size = Main.OCOM
					.ExcuteProcessResult("getprop dalvik.vm.heapsize");
		} catch (Exception e) {
		}
		if (c_startsize == null)
			c_startsize = "";
		if (c_growsize == null)
			c_growsize = "";
		if (c_size == null)
			c_size = "";

		currentMsg = "";
		if (!c_startsize.equals("")) {
			currentMsg += c_startsize;
		}
		if (!c_growsize.equals("")) {
			if (!currentMsg.equals(""))
				currentMsg += ", ";
			currentMsg += c_growsize;
		}
		if (!c_size.equals("")) {
			if (!currentMsg.equals(""))
				currentMsg += ", ";
			currentMsg += c_size;
		}
		currentMsg = currActivity.getString(R.string.dheapcomment) + " "
				+ currentMsg;
		((TextView) layoutPub.findViewById(R.id.aplyText)).setText(currentMsg);
	}

	/**
	 * Short-circuit order: each of start and growth is either skipped because its spinner is
	 * disabled or must return true, and only then is heapsize set. A false result stops the later
	 * calls. Only the heapsize call passes true as its last argument.
	 */
	private void setDalvikHeapSize() {
		try {
			if ((!startspinner.isEnabled() || Main.OSYS.setPropValueScript(
					"dalvik.vm.heapstartsize", startspinner.getSelectedItem()
							.toString(), false, false, true, false))
					&& (!growspinner.isEnabled() || Main.OSYS
							.setPropValueScript("dalvik.vm.heapgrowthlimit",
									growspinner.getSelectedItem().toString(),
									false, false, true, false)))
				Main.OSYS
						.setPropValueScript("dalvik.vm.heapsize",
								sizespinner.getSelectedItem().toString(), false,
								false, true, true);
		} catch (Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}
}
