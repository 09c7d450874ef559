/*
 * Shows a dialog for editing the six lowmemorykiller minfree thresholds and six adj levels, then
 * hands the edited values on to be applied. MemSettingDialog reads the current kernel values and
 * total RAM, fills the twelve boxes in layoutPub, and wires up a preset spinner whose choice
 * refills the boxes from resource arrays picked by RAM size. Either apply button runs
 * setMemoryPolicy, which checks the boxes and asks for confirmation; only on OK does
 * goNewMemoryPolicy join the boxes and call Main.OSYS.ExecuteMinfreeScript. Every step reads and
 * writes the same EditTexts, so the view given to the constructor must hold all twelve boxes and
 * the spinner.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class MEMSettings<T> {
	/**
	 * Static, so each new instance replaces the context that every instance uses for resources and
	 * dialogs.
	 */
	private static Context currActivity = null;
	private View layoutPub = null;

	private String[] BuffMinFree = null;
	private String[] BuffADJ = null;
	private Spinner ramspinner = null;
	/**
	 * Set by MemSettingDialog and read by SetPreset; while it is still 0, SetPreset picks the 256
	 * table.
	 */
	private long memTotMB = 0;
	/**
	 * Carries the apply mode from setMemoryPolicy to its confirmation listener, which reads it
	 * only when OK is pressed.
	 */
	private boolean NowFlag = false;

	public MEMSettings(Context context, View view) {
		currActivity = context;
		layoutPub = view;
	}

	public void MemSettingDialog() {
		try {
			// Each cat is waited for before its output is read, and the text is split on commas to
			// give one string per slot.
			Process pp = Runtime.getRuntime().exec("cat /sys/module/lowmemorykiller/parameters/minfree");
			pp.waitFor();
			BuffMinFree = Main.OCOM.getProcessReturnString(pp.getInputStream()).split(",");
			pp = Runtime.getRuntime().exec("cat /sys/module/lowmemorykiller/parameters/adj");
			pp.waitFor();
			BuffADJ = Main.OCOM.getProcessReturnString(pp.getInputStream()).split(",");
			
			// total RAM in MB, taken from the first line of /proc/meminfo
			memTotMB = Long.parseLong(Main.OCOM.ExcuteProcessResult("cat /proc/meminfo").split("\n")[0].replaceAll(" ", "").split(":")[1].replaceAll("KB", "").replaceAll("kB", "").replaceAll("Kb", "").replaceAll("kb", ""))/1024;

			// The boxes first show the values the kernel uses now; a preset replaces them only
			// once a non-zero spinner entry is picked.
			DisplayEditBox(BuffMinFree, BuffADJ);

			List<String> ramList = new ArrayList<String>();
			String[] arrList = currActivity.getResources().getStringArray(R.array.RAM_PRESET_DSP);
			for (int i = 0; i < arrList.length; i++) {
				ramList.add(arrList[i]);
			}
			ramspinner = (Spinner) layoutPub.findViewById(R.id.rampreset);

			ArrayAdapter<String> adapterArr = new ArrayAdapter<String>(currActivity, android.R.layout.simple_spinner_item, ramList);
			adapterArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ramspinner.setAdapter(adapterArr);
			// Setting the adapter makes the spinner report its initial position 0, which the
			// listener ignores, so the kernel values stay in the boxes.
			ramspinner.setOnItemSelectedListener(new SpinnerRamOnItemSelectedListener());

			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			// The dialog shows layoutPub itself, so the button handlers read the same boxes the
			// user edited.
			builder.setView(layoutPub);
			final AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity.getString(R.string.memorydialog));
			// setButton, setButton3 and setButton2 set the positive, neutral and negative buttons;
			// the first two differ only in the flag passed to setMemoryPolicy.
			dialog.setButton(currActivity.getString(R.string.okapplytemp), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setMemoryPolicy(true);
				}
			});
			dialog.setButton3(currActivity.getString(R.string.okapplycon), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setMemoryPolicy(false);
				}
			});
			dialog.setButton2(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			// Any failure while reading the files, parsing the RAM size or building the dialog
			// lands here, and no dialog is shown.
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}

	private class SpinnerRamOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Position 0 maps to no preset row, and position n uses row n - 1 of each preset array, so
		 * the spinner list and those arrays must stay in step.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (pos > 0) {
				SetPreset(pos);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private void SetPreset(int pidx) {
		String[] ADJBuff = currActivity.getResources().getStringArray(R.array.RAM_PRESET_ADJ);

		if (pidx > 0) {
			String[] adjs = ADJBuff[pidx - 1].split(",");
			String[] frees = null;

			// memTotMB picks the minfree table: above 1024 gives the 2048 set, 513 to 1024 the
			// 1024 set, 257 to 512 the 512 set, and 256 or less the 256 set. For a first meminfo
			// line "MemTotal: 1897852 kB", the spaces and unit are stripped, so 1897852 / 1024 =
			// 1853 MB and the 2048 set is used; exactly 1024 MB gets the 1024 set.
			if (memTotMB > 1024) {
				String[] minbuf2048 = currActivity.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_2048);
				frees = minbuf2048[pidx - 1].split(",");
			} else if (memTotMB > 512) {
				String[] minbuf1024 = currActivity.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_1024);
				frees = minbuf1024[pidx - 1].split(",");
			} else if (memTotMB > 256) {
				String[] minbuf512 = currActivity.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_512);
				frees = minbuf512[pidx - 1].split(",");
			} else {
				String[] minbuf256 = currActivity.getResources().getStringArray(R.array.RAM_PRESET_MINFREE_256);
				frees = minbuf256[pidx - 1].split(",");
			}
			DisplayEditBox(frees, adjs);
		}
	}

	/**
	 * Each array needs at least six entries, or the indexing throws
	 * ArrayIndexOutOfBoundsException; entries past the sixth are ignored and values go in
	 * untrimmed.
	 */
	private void DisplayEditBox(String[] free, String[] adj) {
		((EditText) layoutPub.findViewById(R.id.minfree1)).setText(free[0]);
		((EditText) layoutPub.findViewById(R.id.minfree2)).setText(free[1]);
		((EditText) layoutPub.findViewById(R.id.minfree3)).setText(free[2]);
		((EditText) layoutPub.findViewById(R.id.minfree4)).setText(free[3]);
		((EditText) layoutPub.findViewById(R.id.minfree5)).setText(free[4]);
		((EditText) layoutPub.findViewById(R.id.minfree6)).setText(free[5]);

		((EditText) layoutPub.findViewById(R.id.adj1)).setText(adj[0]);
		((EditText) layoutPub.findViewById(R.id.adj2)).setText(adj[1]);
		((EditText) layoutPub.findViewById(R.id.adj3)).setText(adj[2]);
		((EditText) layoutPub.findViewById(R.id.adj4)).setText(adj[3]);
		((EditText) layoutPub.findViewById(R.id.adj5)).setText(adj[4]);
		((EditText) layoutPub.findViewById(R.id.adj6)).setText(adj[5]);
	}

	/**
	 * The checks run in order and the first empty box found sets the message: minfree4 to
	 * minfree6, then adj3 to adj6. These seven are the only boxes checked. The confirmation dialog
	 * appears only when every check passes; otherwise errMsg is shown as an alert.
	 */
	private void setMemoryPolicy (boolean nowFlag){
		boolean goFlag = true;
		String errMsg = "";
		
		if (((EditText) layoutPub.findViewById(R.id.minfree4)).getText().toString().equals("")) {
			goFlag = false;
			errMsg = currActivity.getString(R.string.messsage_15);
		} else if (((EditText) layoutPub.findViewById(R.id.minfree5)).getText().toString().equals("")) {
			goFlag = false;
			errMsg = currActivity.getString(R.string.messsage_16);
		} else if (((EditText) layoutPub.findViewById(R.id.minfree6)).getText().toString().equals("")) {
			goFlag = false;
			errMsg = currActivity.getString(R.string.messsage_17);
		}
		
		if (goFlag) {
			String adj3 = ((EditText) layoutPub.findViewById(R.id.adj3)).getText().toString();
			String adj4 = ((EditText) layoutPub.findViewById(R.id.adj4)).getText().toString();
			String adj5 = ((EditText) layoutPub.findViewById(R.id.adj5)).getText().toString();
			String adj6 = ((EditText) layoutPub.findViewById(R.id.adj6)).getText().toString();

			if (adj3.equals("")) {
				goFlag = false;
				errMsg = currActivity.getString(R.string.messsage_20);
			} else if (adj4.equals("")) {
				goFlag = false;
				errMsg = currActivity.getString(R.string.messsage_21);
			} else if (adj5.equals("")) {
				goFlag = false;
				errMsg = currActivity.getString(R.string.messsage_18);
			} else if (adj6.equals("")) {
				goFlag = false;
				errMsg = currActivity.getString(R.string.messsage_19);
			}
			
			if (goFlag) {
				// adj3 < adj4 < adj5 < adj6 must hold strictly. All three checks run, so when
				// several fail, the last failing one sets the message. For example, 2,2,2,2
				// reports messsage_23. A value that is not a number is reported as such.
				try {
				if (Integer.parseInt(adj4) <= Integer.parseInt(adj3)) {
					goFlag = false;
					errMsg = currActivity.getString(R.string.messsage_232);
				}
				if (Integer.parseInt(adj5) <= Integer.parseInt(adj4)) {
					goFlag = false;
					errMsg = currActivity.getString(R.string.messsage_231);
				}
				if (Integer.parseInt(adj6) <= Integer.parseInt(adj5)) {
					goFlag = false;
					errMsg = currActivity.getString(R.string.messsage_23);
				}
				} catch (NumberFormatException e) {
					goFlag = false;
					errMsg = e.toString();
				}
			}
		}
		
		if (goFlag) {
			try {
				// Stored in the field because the OK listener runs later and reads NowFlag, not
				// this parameter.
				NowFlag = nowFlag;

				String msg = "";
				String title = "Policy of memory";
				
				if (NowFlag) {
					msg = currActivity.getString(R.string.applytempmsg);
				} else {
					msg = currActivity.getString(R.string.applyconmsg);
				}
				
				new AlertDialog.Builder(currActivity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(currActivity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// The values are applied only here, after confirmation; Cancel
								// ends the flow without calling goNewMemoryPolicy.
								goNewMemoryPolicy(NowFlag);
							}
						})
						.setNegativeButton(currActivity.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
			} catch (Exception e) {
			}
		}
		
		// goFlag becomes false only together with a new errMsg, so the alert always has a message.
		if (!goFlag) {
			Main.OCOM.showAlert(errMsg);
		}
	}
	/**
	 * Joins the boxes in order into strings such as "a,b,c,d,e,f", with values taken exactly as
	 * typed. Any exception here is shown as an alert.
	 */
	private void goNewMemoryPolicy (boolean nowFlag){
		try {
			String nowMinfree = ((EditText) layoutPub.findViewById(R.id.minfree1)).getText().toString();
			nowMinfree += ","+((EditText) layoutPub.findViewById(R.id.minfree2)).getText().toString();
			nowMinfree += ","+((EditText) layoutPub.findViewById(R.id.minfree3)).getText().toString();
			nowMinfree += ","+((EditText) layoutPub.findViewById(R.id.minfree4)).getText().toString();
			nowMinfree += ","+((EditText) layoutPub.findViewById(R.id.minfree5)).getText().toString();
			nowMinfree += ","+((EditText) layoutPub.findViewById(R.id.minfree6)).getText().toString();

			String nowAdj = ((EditText) layoutPub.findViewById(R.id.adj1)).getText().toString();
			nowAdj += ","+((EditText) layoutPub.findViewById(R.id.adj2)).getText().toString();
			nowAdj += ","+((EditText) layoutPub.findViewById(R.id.adj3)).getText().toString();
			nowAdj += ","+((EditText) layoutPub.findViewById(R.id.adj4)).getText().toString();
			nowAdj += ","+((EditText) layoutPub.findViewById(R.id.adj5)).getText().toString();
			nowAdj += ","+((EditText) layoutPub.findViewById(R.id.adj6)).getText().toString();
			// adj is passed before minfree, and true is always the first argument. nowFlag is true
			// from the button labelled R.string.okapplytemp and false from R.string.okapplycon.
			// For adj boxes 0, 1, 2, 4, 9 and 15 the adj string is "0,1,2,4,9,15".
			Main.OSYS.ExecuteMinfreeScript(true, nowAdj, nowMinfree, nowFlag);
		} catch (Exception e) {
			Main.OCOM.showAlert(e.toString());
		}
	}
}
