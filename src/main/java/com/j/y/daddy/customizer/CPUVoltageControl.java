/*
 * Reads the CPU clock and voltage table from the first sysfs control file found, shows one
 * editable row per clock, and writes edited voltages back through a root shell.
 * getCurrentClocksVoltages fills the static curr_clocks and curr_volts arrays, and initList turns
 * them into list rows. The unit radios, the step spinner and the apply buttons then rewrite each
 * row's volt_edt and volt_old strings in place. Values are held in mV or in vsel steps of 12.5 mV
 * above 600 mV, and are converted to mV before being written. An apply runs applyMain, then
 * applyConfirm, then applySystem, each behind a dialog, and then re-reads the file with initList.
 */
package com.j.y.daddy.customizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPUVoltageControl extends Activity {
	/**
	 * Static, and set to this activity in onCreate; the listeners, toasts and dialogs use it as
	 * their Context.
	 */
	private static Context context = null;
	private static ListView ListBox;
	private static VolListCntlAdapter mAdapter = null;
	private static ArrayList<VolListItem> listItem = null;
	private static Spinner spinner = null;
	/**
	 * Only an equalsIgnoreCase match with "mv" selects millivolt mode, and any other value is
	 * handled as vsel throughout.
	 */
	private static String CurrUnit = "";  //Voltages Units(mV or vsel)
	private static String[] cpu_units = null;

	/**
	 * Filled by applyMain and read by the first dialog's OK handler when it is clicked, so it
	 * carries the values built by the most recent applyMain call.
	 */
	private static String fApplyVolts = "";

	// Voltage table control files (first existing one is used)
	private static String[] ctrlFiles = new String[] {
			"/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table",
			"/sys/devices/system/cpu/cpu0/cpufreq/emc_UV_mV_table",
			"/sys/devices/system/cpu/cpu0/cpufreq/avp_UV_mV_table",
			"/sys/devices/system/cpu/cpu0/cpufreq/lp_UV_mV_table",
			"/sys/devices/system/cpu/cpufreq/vdd_table/vdd_levels",
			"/sys/devices/system/cpu/cpu0/cpufreq/vdd_levels"
	};
	// 1: "clock: volt" lines scaled by scalDevideNum, 0: values with units
	private static int[] ctrlTypes = new int[] {
			0, 0, 0, 0, 1, 1
	};
	/**
	 * Index into both ctrlFiles and ctrlTypes; it stays -1 when none of the listed files exists.
	 */
	private static int idxCtrlFile = -1;
	private static String scalDisplayUnit = "Mhz";
	/**
	 * Divisor for type-1 files: raw numbers are divided by it on read and multiplied by it on
	 * write, so 1000000 becomes 1000 and back.
	 */
	private static int scalDevideNum = 1000;

	/**
	 * Parallel arrays of equal length, where index i of both comes from the same line of the
	 * control file.
	 */
	private static String[] curr_clocks = null;
	private static String[] curr_volts = null;

	protected ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpuvoltagecontrol);
		setTitle(getString(R.string.app_name_cpu_voltage));

		context = this;

		// Any failure while building the screen is reported in an alert and the activity stays
		// open.
		try {
			//Create VoltageList Object
			listItem = new ArrayList<VolListItem>();
			mAdapter = new VolListCntlAdapter(context, R.layout.listview, listItem);

			ListBox = (ListView)findViewById(R.id.listView);
			ListBox.setAdapter(mAdapter);

			//Voltage Units Array
			cpu_units = getResources().getStringArray(R.array.cpu_units);
			CurrUnit = cpu_units[0];
			//Create Spinner Object
			spinner = (Spinner)findViewById(R.id.spinner);

			//Check File
			idxCtrlFile = -1; //Initilized Index File Count
			// Probes ctrlFiles in order and keeps the first that exists, so earlier entries win
			// when several are present.
			for(int i = 0; i<ctrlFiles.length; i++) {
				File chkFile = new File(ctrlFiles[i]);
				if (chkFile.exists()) {
					idxCtrlFile = i;
					break;
				}
			}

			// With no control file the list is collapsed to zero height and only the message is
			// shown; the rows and the spinner are not filled.
			if (idxCtrlFile < 0) {
				ListView lv = (ListView) findViewById(R.id.listView);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)lv.getLayoutParams();
				param.height = 0;
				lv.setLayoutParams(param);

				((TextView)findViewById(R.id.txtMsg)).setText(R.string.twk_message_023);
				showAlert("Notice", R.string.twk_message_023);
			} else {
				initList();
				//Initialize Spinner
				initSpinner();

				findViewById(R.id.txtMsg).setVisibility(View.INVISIBLE);
			}

			final RadioButton radio11 = (RadioButton)findViewById(R.id.radio11);
			final RadioButton radio12 = (RadioButton)findViewById(R.id.radio12);

			radio11.setText(cpu_units[0]);
			radio12.setText(cpu_units[1]);

			radio11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// A unit switch is refused while a row field has focus
						// (checkHasFocusInList returns 0 or more): the radios are restored to the
						// old unit and a toast is shown, so a field being edited is not converted.
						if ((radio11.isChecked()) && (!CurrUnit.equals(cpu_units[0]))) {
							int chkFocIdx = checkHasFocusInList();
							if (chkFocIdx >= 0) {
								radio11.setChecked(false);
								radio12.setChecked(true);
								Toast.makeText(context, R.string.twk_message_006, Toast.LENGTH_SHORT).show();
								return;
							}
							// CurrUnit is set first because initSpinner and changeList both read
							// it to pick the new unit.
							CurrUnit = cpu_units[0];
							initSpinner();
							changeList();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showAlert(e.toString());
					}
				}
			});

			radio12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if ((radio12.isChecked()) && (!CurrUnit.equals(cpu_units[1]))) {
							int chkFocIdx = checkHasFocusInList();
							if (chkFocIdx >= 0) {
								radio11.setChecked(true);
								radio12.setChecked(false);
								Toast.makeText(context, R.string.twk_message_006, Toast.LENGTH_SHORT).show();
								return;
							}
							CurrUnit = cpu_units[1];
							initSpinner();
							changeList();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showAlert(e.toString());
					}
				}
			});

			Button btn = (Button)findViewById(R.id.btn);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Position 10 is the one initSpinner selects; while it is chosen the batch
					// button does nothing.
					if (spinner.getSelectedItemPosition() != 10) {
						try {
							batchApplyList();
						} catch (Exception e) {
							e.printStackTrace();
							showAlert(e.toString());
						}
					}
				}
			});

			Button btn1 = (Button)findViewById(R.id.btn91);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//Apply temporarily (no boot script)
					if(!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
						Common.FreeAlert(context);
						return;
					}
					applyMain(true);
				}
			});

			Button btn2 = (Button)findViewById(R.id.btn92);
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//Apply permanently (write boot script)
					if(!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
						Common.FreeAlert(context);
						return;
					}
					applyMain(false);
				}
			});

			Button btn3 = (Button)findViewById(R.id.btn93);
			btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
			showAlert(e.toString());
		}

		// The same package check runs again after setup, so the alert also appears when the screen
		// opens.
		if(!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
			Common.FreeAlert(context);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// DIALOG UTILITY METHOD
	/////////////////////////////////////////////////////////////////////////////////
	public void showAlert(String msg) {
		showAlert("Notification", msg);
	}
	public void showAlert(String title, String msg) {
		new AlertDialog.Builder(CPUVoltageControl.this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
	}
	public void showAlert(int resid) {
		showAlert("Notification", resid);
	}
	public void showAlert(int titid, int resid) {
		showAlert(getString(titid), resid);
	}
	public void showAlert(String tit, int resid) {
		new AlertDialog.Builder(CPUVoltageControl.this)
				.setTitle(tit)
				.setMessage(getString(resid))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
	}
	/////////////////////////////////////////////////////////////////////////////////
	// DIALOG UTILITY METHOD
	/////////////////////////////////////////////////////////////////////////////////

	private long mV2Vsel(long mv) {
		// Converts millivolts to vsel steps of 12.5 mV above 600 mV, rounded to the nearest step:
		// 1210 mV gives 610 / 12.5 = 48.8, which rounds to 49. Inputs below 600 give negative
		// steps.
		long rtnVsel = 0;

		rtnVsel = Math.round((mv - 600) / 12.5);

		return rtnVsel;
	}

	private long Vsel2mV(long vsel) {
		long rtnMv = 0;
		double tempMv = 0;

		// Inverse of mV2Vsel with the fraction dropped: 49 gives 612.5 + 600 = 1212.5, floored to
		// 1212. A round trip 1210 to 49 to 1212 can therefore shift a value.
		tempMv = (vsel * 12.5) + 600.0;
		rtnMv = (long)Math.floor(tempMv);

		return rtnMv;
	}
	/**
	 * Runs cat on the chosen control file through Main.OCOM and parses each non-blank line that
	 * contains a colon into a clock and a voltage; lines without a colon are skipped.
	 */
	private void getCurrentClocksVoltages() throws Exception {
		String cmd;
		String chk;
		String[] arrBuffer;
		String[] ChkBuffer;
		int i = 0;

		curr_clocks = null;
		curr_volts = null;

		try {
			cmd = "cat "+ctrlFiles[idxCtrlFile];
			chk = Main.OCOM.ExcuteProcessResult(cmd);
			arrBuffer = chk.split("\n");
			ArrayList<String> lstVolts = new ArrayList<String>();
			ArrayList<String> lstClocks = new ArrayList<String>();
			for (i = 0 ; i<arrBuffer.length ; i++) {
				if (!Main.OCOM.allTrim(arrBuffer[i]).equals("")) {
					ChkBuffer = arrBuffer[i].split(":");
					if (ChkBuffer.length >= 2) {
						// Type-1 lines hold raw numbers and both are scaled down, so "1000000:
						// 1250000" yields clock 1000 and volt 1250; non-numeric text makes
						// Long.parseLong throw, and the exception reaches the caller.
						if (ctrlTypes[idxCtrlFile] == 1) {
							lstClocks.add(""+(Long.parseLong(Main.OCOM.allTrim(ChkBuffer[0])) / scalDevideNum));
							lstVolts.add(""+(Long.parseLong(Main.OCOM.allTrim(ChkBuffer[1])) / scalDevideNum));
						} else {
							// Type-0 lines carry units, which are stripped: "1200mhz: 1350 mV"
							// yields "1200" and "1350". Only the spellings listed here are
							// removed.
							lstClocks.add(Main.OCOM.allTrim(ChkBuffer[0].replace("mhz","").replace("MHZ","").replace("Mhz","").replace("MHz","")));
							lstVolts.add(Main.OCOM.allTrim(ChkBuffer[1].replace("mV","").replace("mv","")));
						}
					}
				}
			}
			// Both lists get one entry per accepted line, so sizing both arrays from lstVolts
			// keeps them aligned.
			curr_clocks = new String[lstVolts.size()];
			curr_volts = new String[lstVolts.size()];
			for (i = 0 ; i<lstVolts.size(); i++) {
				curr_volts[i] = lstVolts.get(i).toString();
				curr_clocks[i] = lstClocks.get(i).toString();
			}
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Rebuilds listItem from the file. In vsel mode each mV value goes through mV2Vsel first, so
	 * volt_old is always stored in the current unit.
	 */
	private void initList() throws Exception {
		int i;

		curr_clocks = null;
		curr_volts = null;

		try {
			getCurrentClocksVoltages();
			listItem.clear();
			for (i = 0; i < curr_volts.length; i++) {
				if (CurrUnit.equalsIgnoreCase("mv")) {
					listItem.add(new VolListItem(this, curr_clocks[i], curr_volts[i], "MHz", CurrUnit));
				} else {
					long ivsel = mV2Vsel(Long.parseLong(curr_volts[i]));
					listItem.add(new VolListItem(this, curr_clocks[i], ivsel+"", "MHz", CurrUnit));
				}
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the index of the first row whose hasFocus flag is set, or -1 when no row has it or
	 * the list is empty.
	 */
	private int checkHasFocusInList() {
		int ridx = -1;
		for (int i = 0; i<mAdapter.getCount(); i++) {
			VolListItem vli = mAdapter.arSrc.get(i);
			if (vli.hasFocus) {
				ridx = i;
				break;
			}
		}
		return ridx;
	}
	/**
	 * Converts every row's old and edited values into CurrUnit, which the caller has already
	 * switched. Entering mV mode the stored values are vsel and go through Vsel2mV; entering vsel
	 * mode they go through mV2Vsel.
	 */
	private void changeList() throws Exception {
		long vCurr;
		long vOld;
		try {
			for (int i = 0; i<mAdapter.getCount(); i++) {
				VolListItem vli = mAdapter.arSrc.get(i);
				vOld = Long.parseLong(vli.volt_old);
				// An empty field stays empty, so apply keeps that row's old value.
				if (!vli.volt_edt.trim().equals("")) {
					vCurr = Long.parseLong(vli.volt_edt);
				} else {
					vCurr = 0;
				}
				if (CurrUnit.equalsIgnoreCase("mv")) {
					vCurr = Vsel2mV(vCurr);
					vOld = Vsel2mV(vOld);
				} else {
					vCurr = mV2Vsel(vCurr);
					vOld = mV2Vsel(vOld);
				}
				vli.volt_edt = vli.volt_edt.trim().equals("") ? "" : vCurr+"";
				vli.volt_unit = CurrUnit;
				vli.volt_old = vOld+"";
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Parses the selected spinner label after stripping "+" and the unit, then adds that step to
	 * every non-empty edited value. A label "+2 vsel" gives 2 and turns an edit of 48 into 50.
	 * Only volt_edt changes, so applyMain still sees the difference from volt_old.
	 */
	private void batchApplyList() throws Exception {
		long vCurr;
		long lValue;
		String lName = "";

		try {
			lName = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
			lValue = Integer.parseInt(Main.OCOM.allTrim(lName.replace("+","").replace(CurrUnit,"")));
			for (int i = 0; i<mAdapter.getCount(); i++) {
				VolListItem vli = mAdapter.arSrc.get(i);
				// An empty field stays empty, so apply keeps that row's old value.
				if (!vli.volt_edt.trim().equals("")) {
					vCurr = Long.parseLong(vli.volt_edt);
					vCurr += lValue;
				} else {
					continue;
				}
				vli.volt_edt = vCurr+"";
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			throw e;
		}
	}


	/**
	 * Picks the mV or vsel step array by CurrUnit and appends " " plus the unit to each entry,
	 * which batchApplyList strips again. It then selects position 10, which the batch button
	 * treats as no step.
	 */
	private void initSpinner() throws Exception {
		String[] spin_vals;

		try {
			if (CurrUnit.equalsIgnoreCase("mv")) {
				//VOLTS MV STEP
				spin_vals = getResources().getStringArray(R.array.cpu_mv_steps);
			} else {
				//VOLTS VSEL STEP
				spin_vals = getResources().getStringArray(R.array.cpu_vsel_steps);
			}
			//-- CREATE SPINNER ---------------------------------------------------
			List<String> spinList = new ArrayList<String>();
			for (int i = 0; i<spin_vals.length; i++) {
				spinList.add(spin_vals[i] + " " + CurrUnit);
			}
			ArrayAdapter<String> adapterArr = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinList);
			adapterArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapterArr);
			spinner.setSelection(10);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * For each row it takes the edited value, or the old one when the field is empty, converting
	 * vsel to mV. This leaves cCurr in MHz and vCurr and vOld in mV.
	 */
	private void applyMain(boolean tmpFlag) {
		String chgMsg = "";
		final boolean fTmpFlag = tmpFlag;
		long cCurr;
		long vCurr;
		long vOld;
		long chgCnt;

		try {
			chgMsg = "";
			vOld = 0;
			chgCnt = 0;
			fApplyVolts = "";
			for (int i = 0; i<mAdapter.getCount(); i++) {
				VolListItem vli = mAdapter.arSrc.get(i);
				if (!vli.volt_edt.trim().equals("")) {
					cCurr = Long.parseLong(vli.cpu_clock);
					if (CurrUnit.equalsIgnoreCase("mv")) {
						vCurr = Long.parseLong(vli.volt_edt);
						vOld = Long.parseLong(vli.volt_old);
					} else {
						vCurr = Vsel2mV(Long.parseLong(vli.volt_edt));
						vOld = Vsel2mV(Long.parseLong(vli.volt_old));
					}
				} else {
					// An empty field keeps the row's clock and old voltage.
					cCurr = Long.parseLong(vli.cpu_clock);
					vOld = CurrUnit.equalsIgnoreCase("mv") ? Long.parseLong(vli.volt_old) : Vsel2mV(Long.parseLong(vli.volt_old));
					vCurr = vOld;
				}
				// A row goes into the summary when its value changed, and always on a permanent
				// apply; changed rows are marked " (*)", and chgCnt counts the summary rows.
				if ((vOld != vCurr) || (!tmpFlag)) {
					if (!chgMsg.equals("")) {
						chgMsg += "\n";
					}
					chgMsg += vli.cpu_clock_disp + ": " + vli.volt_edt + " " + CurrUnit;
					chgCnt++;
					if (vOld != vCurr) {
						chgMsg += " (*)";
					}
				}

				// Type-1 output is one "clock voltage" line per row scaled back up, so clock 1000
				// at 1250 mV gives "1000000 1250000". Type-0 output is every mV value on one line,
				// separated by spaces in row order. Each row is written, changed or not.
				if (ctrlTypes[idxCtrlFile] == 1) {
					if (!fApplyVolts.equals(""))
						fApplyVolts += "\n";
					fApplyVolts += (cCurr*scalDevideNum) + " " + (vCurr*scalDevideNum);
				} else {
					if (!fApplyVolts.equals(""))
						fApplyVolts += " ";
					fApplyVolts += vCurr;
				}
			}

			// Only a temporary apply that changes nothing stops here, so a permanent apply
			// always reaches the dialog.
			if (tmpFlag && chgCnt <= 0 && chgMsg.equals("")) {
				showAlert(R.string.twk_message_006);
				return;
			}

			//Generate CUSTOMDIALOG
			LayoutInflater layoutInflater = getLayoutInflater();
			View dview = layoutInflater.inflate(R.layout.dialogview, null);

			TextView tvbody = (TextView)dview.findViewById(R.id.txtBody);
			tvbody.setText(chgMsg);

			// The first dialog lists the changes; its OK reads fApplyVolts at click time and opens
			// the second confirmation.
			AlertDialog.Builder AB = new AlertDialog.Builder(context);
			AB.setView(dview);
			AB.setTitle(R.string.twk_title_101);
			AB.setPositiveButton(context.getString(R.string.okapply), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					applyConfirm(fApplyVolts, fTmpFlag);
				}
			}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showAlert(e.toString());
		}
	}

	/**
	 * Second confirmation, with its message chosen by tmpFlag. On OK the values are written and
	 * initList rebuilds the rows from the file's contents after the write.
	 */
	private void applyConfirm(final String applyVolts, final boolean tmpFlag) {
		AlertDialog.Builder AB;
		int msgId;

		//SET (CONFIRM)
		if (tmpFlag) {
			msgId = R.string.twk_message_020;
		} else {
			msgId = R.string.twk_message_021;
		}

		AB = new AlertDialog.Builder(this);
		AB.setTitle(R.string.twk_title_102);
		AB.setMessage(msgId);
		AB.setPositiveButton(getString(R.string.okapply), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					applySystem(applyVolts, tmpFlag);
					initList();
					Toast.makeText(context, R.string.twk_message_009, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					showAlert(e.toString());
				}
			}
		}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Feeds shell commands to one "su" process through its stdin, then waits for the shell through
	 * processWaitFor after sending "exit". A blank applyVolts sends nothing.
	 */
	private void applySystem(String applyVolts, boolean tmpFlag) throws Exception {
		Process p = null;
		DataOutputStream os = null;
		int i;

		String[] scriptFiles = Common.AllScriptFiles;
		String tmpScriptFile;
		String[] applyArr = applyVolts.split("\n");

		try {
			if (applyVolts != null) {
				if (!applyVolts.trim().equals("")) {
					p = Runtime.getRuntime().exec("su");
					os = new DataOutputStream(p.getOutputStream());

					//FILE PERMISSION WRITBALE
					os.write((Common.BusyBoxFilePath+" mount -o rw,remount /system /system\n").getBytes());

					// Type-1 files take one "clock voltage" line per echo, so each line is written
					// separately between chmod 666 and chmod 644. Type-0 files take the whole
					// space-separated list in one echo.
					if (ctrlTypes[idxCtrlFile] == 1) {
						os.write((Common.BusyBoxFilePath + " chmod 666 " + ctrlFiles[idxCtrlFile] + "\n").getBytes());
						for (i = 0; i < applyArr.length; i++) {
							os.write((Common.BusyBoxFilePath+" echo \""+applyArr[i]+"\" > "+ctrlFiles[idxCtrlFile]+"\n").getBytes());
						}
						os.write((Common.BusyBoxFilePath + " chmod 644 " + ctrlFiles[idxCtrlFile] + "\n").getBytes());
					} else {
						os.write((Common.BusyBoxFilePath+" echo \""+applyVolts+"\" > "+ctrlFiles[idxCtrlFile]+"\n").getBytes());
					}

					//FOR PERMANENT BOOT
					if (!tmpFlag) {
						tmpScriptFile = Common.SCRIPT_DIR_PATH+"/"+scriptFiles[6];
						os.write((Common.BusyBoxFilePath + " rm -f "+tmpScriptFile+"\n").getBytes());
						os.write((Common.BusyBoxFilePath + " echo \"#!/system/bin/sh\" > " + tmpScriptFile + "\n").getBytes());
						os.write((Common.BusyBoxFilePath + " echo \"\" >> " + tmpScriptFile + "\n").getBytes());

						if (ctrlTypes[idxCtrlFile] == 1) {
							os.write((Common.BusyBoxFilePath + " echo \"" + Common.BusyBoxFilePath + " chmod 666 " + ctrlFiles[idxCtrlFile] + "\" >> " + tmpScriptFile + "\n").getBytes());
							for (i = 0; i < applyArr.length; i++) {
								os.write((Common.BusyBoxFilePath+" echo \"echo \"" + applyArr[i] + "\" > " + ctrlFiles[idxCtrlFile] + "\" >> " + tmpScriptFile + "\n").getBytes());
							}
							os.write((Common.BusyBoxFilePath + " echo \"" + Common.BusyBoxFilePath + " chmod 644 " + ctrlFiles[idxCtrlFile] + "\" >> " + tmpScriptFile + "\n").getBytes());
						} else {
							os.write((Common.BusyBoxFilePath+" echo \"echo \"" + applyVolts + "\" > "+ctrlFiles[idxCtrlFile]+"\" >> "+tmpScriptFile+"\n").getBytes());
						}

						os.write((Common.BusyBoxFilePath + " echo \"\" >> " + tmpScriptFile + "\n").getBytes());
						os.write((Common.BusyBoxFilePath + " chmod 0755 " + tmpScriptFile + "\n").getBytes());
						os.write((Common.BusyBoxFilePath + " chown 0.0 " + tmpScriptFile + "\n").getBytes());
					}

					//FILE PERMISSION ONLY READ
					os.write((Common.BusyBoxFilePath+" mount -o ro,remount /system /system\n").getBytes());

					os.writeBytes("sync\n");
					os.writeBytes("exit\n");
					os.flush();
					os.close();
					Main.OCOM.processWaitFor(p);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (p != null)
					p.destroy();
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
		}
	}
}
