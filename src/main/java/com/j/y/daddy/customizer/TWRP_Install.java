/*
 * Lets the user queue up to ten zip files for recovery installation, then turns that queue into a
 * recovery script. A row holds a file when it is visible, and countItems, addItemVisible and
 * deleteRow all assume the visible rows form an unbroken run starting at row 0. The file picker
 * callback fills the next free row, each delete button closes the gap it leaves, and the confirm
 * button leads through progressConfirm, which builds the install lines and a summary, to
 * startProgress, which adds wipe and mount lines and hands the script to Main.OCOM. Views and
 * state are static, so each new instance rebinds them for every instance.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class TWRP_Install<T> {
	
	private static final int instMaxCnt	= 10;
	
	/**
	 * Static, yet set through the constructor, so the latest instance's context, tab and bound
	 * views are used by all static helpers.
	 */
	private static Context context		= null;
	private static int currTabIdx		= 4;
	private View layoutPub				= null;
	
	private static LinearLayout[] layObj = new LinearLayout[instMaxCnt];
	private static TextView[] txtObj = new TextView[layObj.length];
	private static Button[] btnObj = new Button[layObj.length];
	/**
	 * Full height of a filled row, read from row 0 before any row is collapsed, so that
	 * setItemVisible can restore a row that was shrunk to 0.
	 */
	private static int layHeight = 0;
	private static RadioGroup radioGroupW = null;
	private static LinearLayout listLayout = null;
	
	private static OpenDialog _FileDialog = null;
	private static String SelectedFilePath = "";
	
	/**
	 * Accepts a pick only when both the directory and a non-blank file name are given; a name not
	 * ending in "zip" (case-sensitive) is rejected with an alert instead of being queued.
	 */
	private OnFileSelectedListener _OnFileSelected = new OnFileSelectedListener() {
		public void onSelected(String szDirectoryPath, String szFileName) {
			_FileDialog = null;
			if (szDirectoryPath.length() > 0 && !szFileName.trim().equals("")) {
				if (!szFileName.endsWith("zip")) {
					Main.OCOM.showAlert(R.string.twrp_message_20);
				} else {
					// Remembers and persists the chosen directory so the next picker opens there.
					Common.OpenDialogCurrPath = szDirectoryPath;
					TWRP_Install.addItemVisible(szDirectoryPath, szFileName);
					Common.setDialogSaveSharedPreference();
				}
			}
		}
	};
	
	private static View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each delete button's tag holds its row index, set in showDialog.
			TWRP_Install.deleteRow(Integer.parseInt(v.getTag().toString()));
		}
	};
	
	private OnNotifyEventListener _OnCanceled = new OnNotifyEventListener() {
		@Override
		public void onNotify(Object sender) {
			_FileDialog = null;
		}
	};
	
	/**
	 * Writes the static context and tab index, replacing any values left by an earlier instance.
	 */
	public TWRP_Install(Context _c, View _v, int _tabIdx) {
		this.context = _c;
		this.layoutPub = _v;
		this.currTabIdx = _tabIdx;
	}
	
	
	public void showDialog() {
		try {
			this.layoutPub.findViewById(R.id.btnFile).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// All ten rows filled means no free row is left for addItemVisible, so the
					// picker is not opened.
					if (TWRP_Install.countItems() >= instMaxCnt) {
						Main.OCOM.showAlert(R.string.twrp_message_21);
					} else {
						_FileDialog = new OpenDialog(context, Common.OpenDialogCurrPath, context.getString(R.string.twrp_message_23));
						_FileDialog.setOnFileSelected(_OnFileSelected);
						_FileDialog.setOnCanceled(_OnCanceled);
						_FileDialog.Show();
					}
				}
			});
			
			radioGroupW = ((RadioGroup)this.layoutPub.findViewById(R.id.radioGroupW));
			listLayout = (LinearLayout)layoutPub.findViewById(R.id.install_list_items);
			layObj[0] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item0);
			layObj[1] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item1);
			layObj[2] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item2);
			layObj[3] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item3);
			layObj[4] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item4);
			layObj[5] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item5);
			layObj[6] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item6);
			layObj[7] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item7);
			layObj[8] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item8);
			layObj[9] = (LinearLayout)layoutPub.findViewById(R.id.install_list_item9);
			
			txtObj[0] = (TextView)layoutPub.findViewById(R.id.txtName0);
			txtObj[1] = (TextView)layoutPub.findViewById(R.id.txtName1);
			txtObj[2] = (TextView)layoutPub.findViewById(R.id.txtName2);
			txtObj[3] = (TextView)layoutPub.findViewById(R.id.txtName3);
			txtObj[4] = (TextView)layoutPub.findViewById(R.id.txtName4);
			txtObj[5] = (TextView)layoutPub.findViewById(R.id.txtName5);
			txtObj[6] = (TextView)layoutPub.findViewById(R.id.txtName6);
			txtObj[7] = (TextView)layoutPub.findViewById(R.id.txtName7);
			txtObj[8] = (TextView)layoutPub.findViewById(R.id.txtName8);
			txtObj[9] = (TextView)layoutPub.findViewById(R.id.txtName9);
			
			btnObj[0] = (Button)layoutPub.findViewById(R.id.btnDel0);
			btnObj[1] = (Button)layoutPub.findViewById(R.id.btnDel1);
			btnObj[2] = (Button)layoutPub.findViewById(R.id.btnDel2);
			btnObj[3] = (Button)layoutPub.findViewById(R.id.btnDel3);
			btnObj[4] = (Button)layoutPub.findViewById(R.id.btnDel4);
			btnObj[5] = (Button)layoutPub.findViewById(R.id.btnDel5);
			btnObj[6] = (Button)layoutPub.findViewById(R.id.btnDel6);
			btnObj[7] = (Button)layoutPub.findViewById(R.id.btnDel7);
			btnObj[8] = (Button)layoutPub.findViewById(R.id.btnDel8);
			btnObj[9] = (Button)layoutPub.findViewById(R.id.btnDel9);
			
			// Must run before the loop below collapses row 0 to height 0, or layHeight would be 0
			// and rows could never be shown again.
			layHeight = ((LinearLayout.LayoutParams) layObj[0].getLayoutParams()).height;
			for (int i = 0; i < layObj.length; i++) {
				setItemVisible(i, false, "", "");
				btnObj[i].setTag(Integer.valueOf(i));
				btnObj[i].setOnClickListener(btnOnClickListener);
			}
			
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
			mBuilder.setView(this.layoutPub);
			
			final AlertDialog mDialog = mBuilder.create();
			mDialog.setTitle(context.getString(
					(this.currTabIdx == Common.RecoveryTab_TWRP) ? R.string.twrp_title_Installer : R.string.philz_title_Installer));
			mDialog.setButton(context.getString(R.string.twrp_message_18), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// progressConfirm reads the rows with isShown, so it is called before dismiss
					// while the dialog is still on screen.
					progressConfirm();
					dialog.dismiss();
				}
			});
			mDialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			mDialog.show();
		} catch (Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}
	
	
	/**
	 * Returns the index of the first hidden row, which equals the number of queued files because
	 * shown rows are packed from row 0; for example, rows 0 to 2 shown gives 3, and all rows shown
	 * gives 10.
	 */
	private static int countItems() {
		int cnt = -1;
		for (int i = 0; i < layObj.length; i++) {
			if (!layObj[i].isShown()) {
				cnt = i;
				break;
			}
		}
		if (cnt < 0) {
			cnt = layObj.length;
		}
		return cnt;
	}
	
	/**
	 * Keeps the shown rows packed by copying each later row's name and path one row up. For
	 * example, with rows 0 to 3 shown, deleting row 1 copies row 2 into 1 and row 3 into 2, stops
	 * because row 4 is hidden, and then hides row 3.
	 */
	private static void deleteRow(int idx) {
		if (idx + 1 < layObj.length) {
			if (layObj[idx + 1].isShown()) {
				// Shift the following rows up and hide the last shown one
				int i = idx;
				for (; i < layObj.length - 1 && layObj[i + 1].isShown(); i++) {
					setItemVisible(i, true, txtObj[i + 1].getText().toString(), txtObj[i + 1].getTag().toString());
				}
				setItemVisible(i, false, "", "");
			} else {
				setItemVisible(idx, false, "", "");
			}
		} else {
			setItemVisible(idx, false, "", "");
		}
	}
	
	/**
	 * Fills the first hidden row; if all ten are shown, nothing is added. The path is the
	 * directory joined to the name with no separator added.
	 */
	private static void addItemVisible(String abDiscribed, String relFile) {
		for (int i = 0; i < layObj.length; i++) {
			if (!layObj[i].isShown()) {
				setItemVisible(i, true, relFile, abDiscribed + relFile);
				break;
			}
		}
	}
	
	/**
	 * Hiding both collapses the height to 0 and sets INVISIBLE, so hidden rows take no space and
	 * isShown reports them as free; the hidden row's old text and tag are left in place.
	 */
	private static void setItemVisible(int idx, boolean flag, String txtStr, String fileFullPath) {
		LinearLayout.LayoutParams itemParam = (LinearLayout.LayoutParams) layObj[idx].getLayoutParams();
		if (flag) {
			itemParam.height = layHeight;
			layObj[idx].setLayoutParams(itemParam);
			layObj[idx].setVisibility(View.VISIBLE);
			txtObj[idx].setText(txtStr);
			txtObj[idx].setTag(fileFullPath);
		} else {
			itemParam.height = 0;
			layObj[idx].setLayoutParams(itemParam);
			layObj[idx].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Holds the install lines between building the summary and the OK click that passes them to
	 * startProgress.
	 */
	private static String tmpCmdString = "";
	
	private void progressConfirm() {
		String msg = "";
		int limCnt = countItems();
		if (limCnt < 1) {
			Main.OCOM.showAlert(R.string.twrp_message_22);
			return;
		}
		msg += context.getString(R.string.twrp_message_16);
		tmpCmdString = "";
		// Because rows are packed, i + 1 below is also the file's position in the list.
		for (int i = 0; i < layObj.length; i++) {
			if (!layObj[i].isShown()) {
				continue;
			}
			// Map device storage paths to the paths seen in recovery
			String pathFile = txtObj[i].getTag().toString().trim()
					.replace("/storage/sdcard0/", "/sdcard/")
					.replace("/mnt/sdcard/", "/sdcard/")
					.replace("/mnt/sdcard0/", "/sdcard/")
					.replace("/storage/sdcard1/", "/external_sd/")
					.replace("/mnt/sdcard1/", "/external_sd/")
					.replace("/storage/extSdCard/", "/external_sd/")
					.replace("/mnt/extSdCard/", "/external_sd/")
					.replace("/extSdCard/", "/external_sd/")
					.replaceAll("//", "/");
			// Puts a newline between install lines only, so the string has no trailing newline;
			// startProgress adds it.
			if (!tmpCmdString.equals("")) {
				tmpCmdString += "\n";
			}
			tmpCmdString += "install " + pathFile;
			msg += "\n" + String.valueOf((i + 1)) + ") " + txtObj[i].getText().toString();
		}
		msg += "\n\n";
		
		String msg2 = "";
		// The tag of the checked wipe button selects which option label is quoted in the summary;
		// with no button checked, the wipe line is left out.
		RadioButton selradioW = (RadioButton)layoutPub.findViewById(radioGroupW.getCheckedRadioButtonId());
		if (selradioW != null) {
			if (selradioW.getTag().toString().trim().equalsIgnoreCase("1")) {
				msg2 = ((RadioButton)layoutPub.findViewById(R.id.radioW1)).getText().toString();
			} else if (selradioW.getTag().toString().trim().equalsIgnoreCase("2")) {
				msg2 = ((RadioButton)layoutPub.findViewById(R.id.radioW2)).getText().toString();
			}
		}
		if (!msg2.equals("")) {
			msg += context.getString(R.string.twrp_message_07) + "\n" + msg2 + "\n";
		}
		
		msg += "\n\n" + context.getString(R.string.twrp_message_19);
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		final AlertDialog mDialog = mBuilder.create();
		mDialog.setTitle(context.getString(
				(this.currTabIdx == Common.RecoveryTab_TWRP) ? R.string.twrp_title_Installer : R.string.philz_title_Installer));
		mDialog.setMessage(msg);
		mDialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startProgress(tmpCmdString);
				dialog.dismiss();
			}
		});
		mDialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	
	/**
	 * Builds the final script. For example, a TWRP tab with wipe option 1 and two files gives
	 * "wipe cache\nwipe dalvik\ninstall /sdcard/a.zip\ninstall /sdcard/b.zip\n\n". On any other
	 * tab, a queue holding both "/sdcard/" and "/external_sd/" paths gets both mount lines.
	 */
	private void startProgress(String instFileCmd) {
		try {
			int wipeIndex = 0;
			String cmdString = "";
			RadioButton selradioW = (RadioButton)layoutPub.findViewById(radioGroupW.getCheckedRadioButtonId());
			if (selradioW != null) {
				// The tag must parse as an integer; otherwise the exception ends the method, and
				// no script is sent.
				wipeIndex = Integer.parseInt(selradioW.getTag().toString().trim());
			}
			// Wipe before installing
			if (wipeIndex == 1) {
				cmdString += "wipe cache\nwipe dalvik\n";
			}
			if (this.currTabIdx != Common.RecoveryTab_TWRP) {
				// Each card that a queued path uses is mounted: sdcard for "/sdcard/" paths,
				// external_sd for "/external_sd/" paths or when no path is on sdcard.
				if (instFileCmd.indexOf("/sdcard/") >= 0) {
					cmdString += "mount sdcard\n";
				}
				if (instFileCmd.indexOf("/sdcard/") < 0 || instFileCmd.indexOf("/external_sd/") >= 0) {
					cmdString += "mount external_sd\n";
				}
			}
			cmdString += instFileCmd + "\n";
			// Wipe after installing
			if (wipeIndex == 2) {
				cmdString += "wipe cache\nwipe dalvik";
			}
			cmdString += "\n";
			
			// Ends the flow by passing the complete script to Main.OCOM.
			Main.OCOM.TWRP_ScriptRecoveryBoot(cmdString);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
}
