/*
 * Drives a restore dialog for recovery backups. showDialog binds the supplied layout's check
 * boxes, wipe radio group and file button, collapses the backup list and wipe sections, and shows
 * the dialog. Choosing a folder through OpenDialog calls showListItems, which enables a check box
 * for each known partition name found among the folder's files. It re-expands both sections only
 * when at least one file matched. The restore button runs progressConfirm, which builds a summary
 * and asks again; its OK runs startProgress, which builds a recovery script and passes it to
 * Main.OCOM.TWRP_ScriptRecoveryBoot.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FilenameFilter;

public class TWRP_Restore<T> {
	/**
	 * These fields are static, so each new instance replaces the context, tab index and widget
	 * references seen by all instances. currTabIdx selects TWRP wording and commands when it
	 * equals Common.RecoveryTab_TWRP, and the other recovery's otherwise.
	 */
	private static Context context = null;
	private static int currTabIdx = 4;
	private static RadioGroup radioGroupW = null;
	private static OpenDialog _FileDialog = null;
	/**
	 * Set only by showListItems when a folder yields at least one match; startProgress derives the
	 * folder name and the storage choice from it.
	 */
	private static String SelectedFilePath = "";
	/**
	 * Heights read from the layout params in showDialog and written back when a folder matches, so
	 * the sections can be collapsed to 0 and later restored.
	 */
	private static int listHeight = 0;
	private static int wipeHeight = 0;
	private static LinearLayout listLayout = null;
	private static LinearLayout.LayoutParams listParam = null;
	private static LinearLayout wipeLayout = null;
	private static LinearLayout.LayoutParams wipeParam = null;
	/**
	 * Partition names matched as substrings of backup file names. Index j drives chkBox[j], so
	 * both arrays must stay in the same order.
	 */
	private static String[] BackupFileNames = {"boot","cache","data","system","and-sec",};
	private static CheckBox[] chkBox = new CheckBox[BackupFileNames.length];
    private View layoutPub = null;

	public TWRP_Restore(Context cntx, View vw, int tabIdx) {
		super();
		context = cntx;
		layoutPub = vw;
		currTabIdx = tabIdx;
	}

    public void showDialog() {
		try {
		    // Filled in the order of BackupFileNames, so chkBox[1] is the box with id chk2,
		    // chkBox[2] is chk3, and so on.
		    chkBox[0] = (CheckBox)layoutPub.findViewById(R.id.chk0);
		    chkBox[1] = (CheckBox)layoutPub.findViewById(R.id.chk2);
		    chkBox[2] = (CheckBox)layoutPub.findViewById(R.id.chk3);
		    chkBox[3] = (CheckBox)layoutPub.findViewById(R.id.chk4);
		    chkBox[4] = (CheckBox)layoutPub.findViewById(R.id.chk5);

		    radioGroupW = (RadioGroup)layoutPub.findViewById(R.id.radioGroupW);

		    Button btnF = (Button)layoutPub.findViewById(R.id.btnFile);

		    btnF.setOnClickListener(new Button.OnClickListener() {
           		public void onClick(View v) {
           			// A new file dialog is created on each click, starting at the last remembered
           			// backup path; both callbacks clear _FileDialog again.
           			_FileDialog = new OpenDialog(context,Common.OpenDialogBackupPath,context.getString(R.string.twrp_message_24));
           			_FileDialog.setOnFileSelected(_OnFileSelected);
           			_FileDialog.setOnCanceled(_OnCanceled);
           			_FileDialog.Show();
           		}
           	});

			listLayout = (LinearLayout)layoutPub.findViewById(R.id.restore_list_items);
		    // remember the original height, then collapse until a backup is selected
		    listParam = (LinearLayout.LayoutParams)listLayout.getLayoutParams();
		    listHeight = listParam.height;
		    listParam.height = 0;
		    listLayout.setLayoutParams(listParam);
		    listLayout.setVisibility(View.INVISIBLE);

			wipeLayout = (LinearLayout)layoutPub.findViewById(R.id.restore_wipe_items);

		    wipeParam = (LinearLayout.LayoutParams)wipeLayout.getLayoutParams();
		    wipeHeight = wipeParam.height;
		    wipeParam.height = 0;
		    wipeLayout.setLayoutParams(wipeParam);
		    wipeLayout.setVisibility(View.INVISIBLE);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setView(layoutPub);

            final AlertDialog dialog = builder.create();

            dialog.setTitle(context.getString((currTabIdx==Common.RecoveryTab_TWRP)?(R.string.twrp_title_restore):(R.string.philz_title_restore)));

            // progressConfirm may open a second dialog before this one is dismissed.
            dialog.setButton(context.getString(R.string.twrp_message_25), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
            		progressConfirm();
                    dialog.dismiss();
                }
            });

            dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });

            dialog.show();
		}
		catch(Exception e) {
   			// Any failure while wiring views is logged and shown as an alert instead of
   			// propagating.
   			Log.d(context.getString(R.string.logerrtag), e.toString());
   			Main.OCOM.showAlert(e.toString());
		}
   	}

	private OnFileSelectedListener _OnFileSelected = new OnFileSelectedListener() {
		public void onSelected(String path, String fileName) {
			_FileDialog = null;
			// An empty path counts as no selection. Otherwise the path is stored in
			// Common.OpenDialogBackupPath and saved through setDialogSaveSharedPreference, so the
			// next file dialog starts there.
			if (path.length() > 0) {
				Common.OpenDialogBackupPath = path;
				showListItems(path);

				Main.OCOM.setDialogSaveSharedPreference();
			}
		}
	};

	private OnNotifyEventListener _OnCanceled = new OnNotifyEventListener() {
		public void onNotify(Object sender) { _FileDialog = null; }
	};

	private void showListItems(String path) {
   		int i = 0, j = 0, cnt = 0;
		try {
		    // Both sections are collapsed first, so a folder with no matches leaves them hidden
		    // even if an earlier folder had matches.
		    listParam.height = 0;
		    listLayout.setLayoutParams(listParam);
		    listLayout.setVisibility(View.INVISIBLE);

		    wipeParam.height = 0;
		    wipeLayout.setLayoutParams(wipeParam);
		    wipeLayout.setVisibility(View.INVISIBLE);

            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String fname) {
                	String name = fname.toLowerCase();
                    // For TWRP only names ending in win, compared in lower case, pass the filter;
                    // for the other tab endsWith("") accepts every name.
                    return name.endsWith((currTabIdx==Common.RecoveryTab_TWRP)?("win"):(""));
                }
            };
            File file = new File(path);
            // listFiles returns null when the path is not a readable directory; the length check
            // then throws and the catch shows the exception.
            File[] lstFiles = file.listFiles(filter);
            if (lstFiles.length>0) {
   				// Every box starts unchecked and disabled, so only partitions found in this folder
   				// can be chosen.
   				for (i = 0; i<chkBox.length; i++) {
   					chkBox[i].setChecked(false);
   					chkBox[i].setEnabled(false);
   				}

   				if (currTabIdx==Common.RecoveryTab_TWRP) {
   					// select device backup files only
	   				for (i = 0; i<lstFiles.length; i++) {
	   					if (lstFiles[i].isFile()) {
			                for (j = 0; j<BackupFileNames.length; j++) {
				                // The first BackupFileNames entry contained in a file name wins;
				                // for example, a file named system.ext4.win enables chkBox[3]. cnt
				                // counts matching files, so two files for one partition add 2.
				                if (lstFiles[i].getName().toString().indexOf(BackupFileNames[j])>=0) {
				                	chkBox[j].setEnabled(true);
				                	chkBox[j].setChecked(true);
				                	cnt++;
				                	break;
				                }
			                }
	   					}
	   				}
   				}
   				else {
   					// select device backup files only
	   				for (i = 0; i<lstFiles.length; i++) {
	   					// Non-TWRP folders skip files whose name ends in win, compared with the
	   					// original case here rather than lower case as in the filter.
	   					if (lstFiles[i].isFile() && !(lstFiles[i].getName().toString().endsWith("win"))) {
			                for (j = 0; j<BackupFileNames.length; j++) {
				                if (lstFiles[i].getName().toString().indexOf(BackupFileNames[j])>=0) {
				                	chkBox[j].setEnabled(true);
				                	chkBox[j].setChecked(true);
				                	cnt++;
				                	break;
				                }
			                }
	   					}
	   				}
   				}

   				// Only a folder with at least one match becomes SelectedFilePath and re-expands
   				// the sections. An empty folder, or one with no recognised files, shows
   				// twrp_message_14.
   				if (cnt>0) {
   					SelectedFilePath = path;

				    listParam.height = listHeight;
				    listLayout.setLayoutParams(listParam);
				    listLayout.setVisibility(View.VISIBLE);

				    wipeParam.height = wipeHeight;
				    wipeLayout.setLayoutParams(wipeParam);
				    wipeLayout.setVisibility(View.VISIBLE);
   				}
   				else { 
   					Main.OCOM.showAlert(R.string.twrp_message_14);
   				}
            }
            else { 
            	Main.OCOM.showAlert(R.string.twrp_message_14); 
			}
		}
		catch(Exception e) {
   			Log.d(context.getString(R.string.logerrtag), e.toString());
   			Main.OCOM.showAlert(e.toString());
		}
   	}

	private void progressConfirm() {
		String msg = "";
		String msg2 = "";
		RadioButton selradioW = null;
		int bcnt = 0;

     	// isShown is true only after showListItems has made the list visible, so pressing the
     	// button before a folder matched does nothing.
     	if (listLayout.isShown()) {
      		msg += SelectedFilePath+"\n\n";

   			msg += context.getString(R.string.twrp_message_13);

   			for (int i = 0; i<chkBox.length; i++) {
	   		    // Only boxes that are both enabled and checked are listed and counted.
	   		    if (chkBox[i].isEnabled() && chkBox[i].isChecked()) {
	   		    	msg += "\n"+chkBox[i].getText().toString();
	   		    	bcnt++;
	   		    }
  			}

   			msg += "\n\n";

  			// With nothing chosen, twrp_message_11 is shown and no confirmation dialog opens.
  			if (bcnt<1) { Main.OCOM.showAlert(R.string.twrp_message_11); return; }

   			selradioW = (RadioButton)layoutPub.findViewById(radioGroupW.getCheckedRadioButtonId());
   			if (selradioW!=null) {
   				// Radio tags 1 and 2 pick which wipe label joins the summary. Any other tag, or no
   				// selection, leaves msg2 empty and omits the wipe line.
   				if (selradioW.getTag().toString().trim().equalsIgnoreCase("1")) {
   					msg2 = ((RadioButton)layoutPub.findViewById(R.id.radioW1)).getText().toString();
   				}
   				else if (selradioW.getTag().toString().trim().equalsIgnoreCase("2")) {
   					msg2 = ((RadioButton)layoutPub.findViewById(R.id.radioW2)).getText().toString();
   				}
   			}
   			if (!msg2.equals("")) msg += context.getString(R.string.twrp_message_07)+"\n"+msg2+"\n";

   			msg += "\n\n"+context.getString(R.string.twrp_message_15);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();

            dialog.setTitle(context.getString((currTabIdx==Common.RecoveryTab_TWRP)?(R.string.twrp_title_restore):(R.string.philz_title_restore)));

            dialog.setMessage(msg);

            dialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	startProgress();
                    dialog.dismiss();
                }
            });

            dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });

            dialog.show();
   		}
	}

	private void startProgress() {
		try {
			int wipeIndex = 0;
	   		RadioButton selradioW = null;
	   		String cmdString = "";
	   		String FolderName = "";

			selradioW = (RadioButton)layoutPub.findViewById(radioGroupW.getCheckedRadioButtonId());
			// The checked radio's tag is parsed as the wipe mode: 1 wipes cache and dalvik before
			// restoring and 2 wipes them after. No selection leaves 0, with no wipe. A non-numeric
			// tag throws into the catch and nothing is sent.
			if (selradioW!=null) { wipeIndex = Integer.parseInt(selradioW.getTag().toString().trim()); }

   			// last non-empty path segment is the backup folder name
   			String[] sdLocArr = SelectedFilePath.split("/");
   			// Walking backwards skips empty segments. For example, /sdcard/bk/set1/ splits into
   			// "", sdcard, bk, set1, giving set1.
   			for (int i = (sdLocArr.length-1); i>=0; i--) {
   				if (!sdLocArr[i].trim().equals("")) {
   					FolderName = sdLocArr[i].trim();
   					break;
   				}
   			}

   			// Paths containing /sdcard/ or /sdcard0/ choose internal storage and anything else
   			// external. TWRP selects storage with a set command and keeps the bare folder name,
   			// while the other recovery mounts storage and prefixes its clockworkmod backup path.
   			if ((SelectedFilePath.indexOf("/sdcard/")>=0) || (SelectedFilePath.indexOf("/sdcard0/")>=0)) {
   				if (currTabIdx==Common.RecoveryTab_TWRP) {
	   	   			// sd card
	   				cmdString += "set tw_use_external_storage 0";
	   	   		}
	   	   		else {
	   	   			// mount
					cmdString += "mount sdcard";
					FolderName = "/sdcard/clockworkmod/backup/"+FolderName;
	   	   		}
   			}
   			else {
	   	   		if (currTabIdx==Common.RecoveryTab_TWRP) {
	   	   			// external sd card
	   				cmdString += "set tw_use_external_storage 1";
	   	   		}
	   	   		else {
		   			// external mount
	   	   			cmdString += "mount external_sd";
	   	   			FolderName = "/external_sd/clockworkmod/backup/"+FolderName;
	   	   		}
	   		}

   			if (!cmdString.equals("")) { cmdString += "\n"; }

   			if ((wipeIndex==1)) { cmdString += "wipe cache\nwipe dalvik\n"; }

   			cmdString += "restore "+FolderName+" ";

   		   // Tags of chosen boxes are appended with no separator; for example, tags a and b give
   		   // "restore set1 ab".
   		   for ( int i = 0; i < chkBox.length; i++) {
	   		        if (chkBox[i].isEnabled() && chkBox[i].isChecked()) {
	   		        	cmdString += chkBox[i].getTag().toString().trim();
	   		        }
  			}

   		   cmdString += "\n";

   		   if ((wipeIndex==2)) { cmdString += "wipe cache\nwipe dalvik\n"; }

		   // For TWRP, a path under /sdcard/, wipe mode 1 and box tags a and b, the script is: set
		   // tw_use_external_storage 0, wipe cache, wipe dalvik, restore set1 ab, each ending in a
		   // newline.
		   Main.OCOM.TWRP_ScriptRecoveryBoot(cmdString);
		}
	   	catch(Exception ee) {
	   		// Failures here are only printed, so the user sees no alert and no script is sent.
	   		ee.printStackTrace();
	   	}
   	}
}
