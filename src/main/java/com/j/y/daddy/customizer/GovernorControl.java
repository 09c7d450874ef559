/*
 * Reads the active CPU governor from cpu0's scaling_governor and lists each numeric tunable file
 * in that governor's cpufreq directory as a GovCtrlListItem, sorted by name, so the user can edit
 * and apply the values. Applying runs through three steps in order: applyMain shows a summary,
 * applyConfirm asks again, and applySystem writes the values through a root shell. With the flag
 * true, only items whose gov_value differs from gov_org_value are summarized. With false, every
 * item is summarized and a shell script holding all values is also written. The static context,
 * mAdapter and listItem are filled by onCreate, and the apply methods read them afterwards.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GovernorControl extends Activity {

	/**
	 * The governor's tunables are looked up in a subdirectory of this path named after the
	 * governor.
	 */
	private final static String sys_gov_ctrl_path = "/sys/devices/system/cpu/cpufreq";
	private final static String sys_gov_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
	/**
	 * Matched with String.indexOf against the whole comma string, so any file name that is a
	 * substring of it is skipped, e.g. "tune" as well as "tuner".
	 */
	private final static String checkSkipFiles = "author,tuner,version,debug_mode";
	/**
	 * Uses the same substring matching; a matching file is given type 1 and any other file type 0
	 * when its GovCtrlListItem is built.
	 */
	private final static String checkSwitchFiles = "debug,lock,ignore";
	
	/**
	 * These statics are reassigned on every onCreate and are read by the anonymous listeners and
	 * the apply methods.
	 */
	private static Context context = null;
	private static GovCtrlListAdapter mAdapter = null;
	private static ArrayList<GovCtrlListItem> listItem = null;
	private static ListView ListBox = null;
	private static String curr_governor = "";
	private static String curr_gov_ctrl_path = "";
	/**
	 * Compares gov_name with the default-locale Collator, so the order follows locale collation
	 * rules rather than raw character codes.
	 */
	public static final Comparator<GovCtrlListItem> listComparator = new Comparator<GovCtrlListItem>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(GovCtrlListItem object1, GovCtrlListItem object2) {
			return collator.compare(object1.gov_name, object2.gov_name);
		}
	};

	protected ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.governor_control);
		this.setTitle(this.getString(R.string.app_name_gov_ctrl));
		context = this;
		TextView tv;
		try {
			String tmpName = "";
			String tmpFullName = "";
			String tmpVal = "";
			String msg03 = "";

			listItem = new ArrayList<GovCtrlListItem>();
			mAdapter = new GovCtrlListAdapter(context, R.layout.listview, listItem);
			ListBox = (ListView) findViewById(R.id.listView);
			ListBox.setAdapter(mAdapter);
			
			// The shell output is used unchanged as the governor name, both in the directory path
			// and in the on-screen messages.
			curr_governor = Main.OCOM.ExcuteProcessResult("cat " + sys_gov_file);	// current governor
			curr_gov_ctrl_path = sys_gov_ctrl_path + "/" + curr_governor;
			File dir = new File(curr_gov_ctrl_path);
			// A missing directory clears the path, which skips the listing below and leads to the
			// empty-list message.
			if(!dir.exists()) {	// check exists
				curr_gov_ctrl_path = "";
			}
			tv = (TextView) findViewById(R.id.msg01);
			tv.setText(getString(R.string.gov_message_01).replace("GOVERNOR", curr_governor));
			
			if(!curr_gov_ctrl_path.equals("")) {
				File[] lstFiles = dir.listFiles();
				for(int i=0; i<lstFiles.length; i++) {
					if(lstFiles[i].isFile()) {
						tmpName = lstFiles[i].getName().toString().trim();
						if(checkSkipFiles.indexOf(tmpName) < 0) {			// check skip files
							try {
								tmpFullName = curr_gov_ctrl_path + "/" + tmpName;
								tmpVal = Main.OCOM.ExcuteProcessResult("cat " + tmpFullName);
								// A null or blank reading is treated as 0, so the file still
								// appears in the list.
								if (tmpVal == null || tmpVal.trim().equals("")) {
									tmpVal = "0";
								}
								// Values rejected by Common.isNumeric are left out, and a
								// Long.parseLong failure is caught below so only that one file is
								// skipped.
								if (Common.isNumeric(tmpVal)) {
									int tmpType = 0;
									if(checkSwitchFiles.indexOf(tmpName) >= 0) {	// check switch files
										tmpType = 1;
									}
									// Current and original value start out equal, so a new item
									// counts as unchanged until the user edits it.
									listItem.add(new GovCtrlListItem(
											this, 
											tmpName, 
											tmpFullName, 
											Long.parseLong(tmpVal), 
											Long.parseLong(tmpVal), 
											tmpType));
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					}
				}
				// Sorting once after all files are added needs only a single notifyDataSetChanged.
				Collections.sort(listItem, listComparator);			
				mAdapter.notifyDataSetChanged();
			}
			
			// With no items, the list is collapsed to zero height and the message naming the
			// governor is shown both inline and as an alert; the cast assumes the list sits in a
			// LinearLayout, and a ClassCastException would be caught by the outer catch.
			if (mAdapter.getCount()<1) {
				ListView lv = (ListView) findViewById(R.id.listView);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lv.getLayoutParams();
				param.height = 0;
				lv.setLayoutParams(param);
				msg03 = getString(R.string.gov_message_03).replace("GOVERNOR", curr_governor);
				tv = (TextView) findViewById(R.id.txtMsg);
				tv.setText(msg03);
				showAlert("Notice", msg03);
			} else {
				tv = (TextView) findViewById(R.id.txtMsg);
				tv.setVisibility(View.INVISIBLE);
			}
			
			// btn91 applies only changed values (true) and btn92 applies all values and writes the
			// script (false); both show FreeAlert instead when Common.PkgName differs from the
			// expected package name.
			Button btn = (Button) findViewById(R.id.btn91);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
						Main.OCOM.FreeAlert(context);
					} else {
						applyMain(true);
					}
				}
			});

			Button btn1 = (Button) findViewById(R.id.btn92);
			btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
						Main.OCOM.FreeAlert(context);
					} else {
						applyMain(false);
					}
				}
			});

			Button btn2 = (Button) findViewById(R.id.btn93);
			btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			showAlert(e.toString());
		}
		
		// This runs after the try block, so the alert appears even if setup failed.
		if(!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
			Main.OCOM.FreeAlert(context);
		}
	}
	
	/**
	 * The showAlert overloads all end in a dialog with a single OK button; any missing title
	 * defaults to "Notification" and int arguments are resolved through getString.
	 */
	public void showAlert(String msg) {
		showAlert("Notification", msg);
	}
	
	public void showAlert(String title, String msg) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	public void showAlert(int resid) {
		showAlert("Notification", resid);
	}
	
	public void showAlert(int titid, int resid) {
		showAlert(getString(titid), resid);
	}
	
	public void showAlert(String tit, int resid) {
		new AlertDialog.Builder(this)
				.setTitle(tit)
				.setMessage(getString(resid))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Builds one "name = value" line per item; for example, if only item b changed from 20 to 30
	 * and the flag is true, the summary text is "b = 30".
	 */
	private void applyMain(boolean tmpFlag) {
		// The final copy lets the anonymous dialog listener capture the flag.
		final boolean fTmpFlag = tmpFlag;
		if (mAdapter.getCount()<1) return;
		try {
			String chgMsg = "";
			if(tmpFlag) {
				for(int i=0; i<mAdapter.getCount(); i++) {	// check items
					if(mAdapter.arSrc.get(i).gov_value != mAdapter.arSrc.get(i).gov_org_value) {
						if(!chgMsg.equals("")) {
							chgMsg += "\n";
						}
						chgMsg += mAdapter.arSrc.get(i).gov_name + " = " + mAdapter.arSrc.get(i).gov_value;
					}
				}
				// When nothing was changed, twk_message_006 is shown and no confirmation dialog
				// opens.
				if (chgMsg.equals("")) {
					showAlert(R.string.twk_message_006);
					return;
				}
				
			} else {
				for(int i=0; i<mAdapter.getCount(); i++) {	// check items
					if(!chgMsg.equals("")) {
						chgMsg += "\n";
					}
					chgMsg += mAdapter.arSrc.get(i).gov_name + " = " + mAdapter.arSrc.get(i).gov_value;
				}
				
			}

			LayoutInflater inflater = getLayoutInflater();
			View dview = inflater.inflate(R.layout.dialogview, null);
			TextView tvbody = (TextView) dview.findViewById(R.id.txtBody);
			tvbody.setText(chgMsg);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(dview);
			builder.setTitle(R.string.twk_title_101);
			builder.setPositiveButton(context.getString(R.string.okapply),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							applyConfirm(fTmpFlag);
						}
					}).setNegativeButton(context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showAlert(e.toString());
		}
	}
	
	/**
	 * Second confirmation: twk_message_020 is shown for changed-only and twk_message_021 for all;
	 * any exception from applySystem is shown as an alert.
	 */
	private void applyConfirm(boolean tmpFlag) {
		final boolean fTmpFlag = tmpFlag;
		int msgId = R.string.twk_message_020;
		if (!tmpFlag) {
			msgId = R.string.twk_message_021;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.twk_title_102);
		builder.setMessage(msgId);
		builder.setPositiveButton(getString(R.string.okapply),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							applySystem(fTmpFlag);
						} catch (Exception e) {
							e.printStackTrace();
							showAlert(e.toString());
						}
					}
				}).setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Opens a "su" shell and streams commands to its stdin; nothing runs until the shell reads
	 * them, and the wait below blocks until it exits.
	 */
	private void applySystem(boolean tmpFlag) throws Exception {
		Process process = null;
		DataOutputStream os = null;

		try {
			GovCtrlListItem mai;
			String tmpScriptFile = "";
			String[] scriptFiles = Common.AllScriptFiles;
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());

			// write changed values
			for(int i=0; i<mAdapter.getCount(); i++) {
				mai = mAdapter.arSrc.get(i);
				if (mai.gov_value != mai.gov_org_value) {
					os.write(("echo \"" + mai.gov_value + "\" > " + mai.gov_full_name + "\n").getBytes());
					// The original value is updated as soon as the command is written, so a later
					// changed-only apply treats this item as unchanged.
					mai.gov_org_value = mai.gov_value;
					mAdapter.arSrc.set(i, mai);
				}
			}
			mAdapter.notifyDataSetChanged();

			// The script goes to entry 19 of Common.AllScriptFiles and holds an echo line for
			// every item, not just the changed ones; the app writes it directly and then runs
			// chmod 0777 on it both without root and through the root shell.
			if (!tmpFlag) {
				// write the settings script
				tmpScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[19];
				StringBuffer cmdBuff = new StringBuffer();
				cmdBuff.append("#!/system/bin/sh\n");
				cmdBuff.append("\n");
				for(int i=0; i<mAdapter.getCount(); i++) {
					cmdBuff.append("echo \"" + mAdapter.arSrc.get(i).gov_value + "\" > " + mAdapter.arSrc.get(i).gov_full_name + "\n");
				}
				cmdBuff.append("\n");
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(tmpScriptFile));
				bufferedWriter.write(cmdBuff.toString());
				bufferedWriter.close();

				Main.OCOM.ExcuteProcessResult(Common.BusyBoxFilePath + " chmod 0777 " + tmpScriptFile);
				os.write((Common.BusyBoxFilePath + " chmod 0777 " + tmpScriptFile + "\n").getBytes());
			}

			// "exit" ends the root shell, so processWaitFor returns and the success toast follows.
			os.writeBytes("sync\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			Main.OCOM.processWaitFor(process);
			Toast.makeText(context, R.string.twk_message_009, Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (process != null) process.destroy();
				if (os != null) os.close();
			} catch (Exception e) {
			}
		}
	}
}
