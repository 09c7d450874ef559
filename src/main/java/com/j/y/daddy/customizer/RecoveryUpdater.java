/*
 * Lets the user pick either a recovery image file or a tar or md5 archive containing recovery.img,
 * then hands it to WorkThread after a confirmation. RecoveryUpdaterDialog makes the file button
 * open an OpenDialog, whose selection and cancel listeners both clear _FileDialog. The selection
 * listener checks the file and stores its full path in SelectedFilePath and its name in the baFile
 * field. OK asks for confirmation and then calls ExcuteUpdater, which checks the file kind again
 * and starts the update thread. Errors are logged and shown as alerts.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class RecoveryUpdater<T> {

	private static Context currActivity = null;
	private View layoutPub = null;
	private OpenDialog _FileDialog = null;
	private String SelectedFilePath = "";
	
	public RecoveryUpdater(Context ctx, View vw) {
		currActivity = ctx;
		layoutPub = vw;
	}
	
	private OnFileSelectedListener _OnFileSelected = new OnFileSelectedListener() {
        public void onSelected(final String sCurrPath, final String fileName) {
        	_FileDialog = null;
        	// Remembers the chosen folder so the next OpenDialog opens there.
        	Common.OpenDialogCurrPath = sCurrPath;
        	// An empty file name selects nothing and leaves the previous choice as it was.
        	if (fileName.length() > 0) {
	        	// Only the last three characters are compared, and the comparison is
	        	// case-sensitive, so "a.IMG" or "x.zip" ends in the layout_message_43 alert.
	        	if (fileName.substring(fileName.length() - 3).equals("tar") || fileName.substring(fileName.length() - 3).equals("md5") || fileName.substring(fileName.length() - 3).equals("img")) {
	        		// Any file name containing boot.img, in any letter case, is refused even though it
	        		// ends in img.
	        		if (fileName.toLowerCase().indexOf("boot.img") >= 0){
	        			Main.OCOM.showAlert(R.string.layout_message_43);
	        		} else {
		        		// Clears the previous choice first, so an archive without recovery.img
		        		// leaves nothing selected rather than the old file.
		        		SelectedFilePath = "";
		        		((EditText) layoutPub.findViewById(R.id.baFile)).setText("");
		        		if (fileName.substring(fileName.length() - 3).equals("img")) {
		        			SelectedFilePath = sCurrPath + fileName;
		        			((EditText) layoutPub.findViewById(R.id.baFile)).setText(fileName);
		            	} else {
		        			// For tar or md5 archives, an empty result from getFileNameFromTar is
		        			// treated as no recovery.img entry found.
		        			if (!Main.OCOM.getFileNameFromTar((sCurrPath + fileName), "recovery.img").equals("")) {
		        				SelectedFilePath = sCurrPath + fileName;
		        				((EditText) layoutPub.findViewById(R.id.baFile)).setText(fileName);
		        			} else {
		        				Main.OCOM.showAlert(R.string.layout_message_47);
		        			}
		            	}
	        		}
	        	} else {
	        		Main.OCOM.showAlert(R.string.layout_message_43);
	        	}
        	}
        }
    };
    
    private OnNotifyEventListener _OnCanceled = new OnNotifyEventListener() {
        public void onNotify(final Object sender) {
        	_FileDialog = null;
        }
    };
	
	public void RecoveryUpdaterDialog() {
		
			try {

				((EditText) layoutPub.findViewById(R.id.baFile)).setEnabled(false);
				Button open1 = ((Button) layoutPub.findViewById(R.id.btnFile1));
				open1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// A new OpenDialog is created on each click and starts in the last folder
						// visited.
						_FileDialog = new OpenDialog(currActivity, Common.OpenDialogCurrPath, currActivity.getString(R.string.recoveryupdaterdialog));
				    	_FileDialog.setOnFileSelected(_OnFileSelected);
				    	_FileDialog.setOnCanceled(_OnCanceled);
						_FileDialog.Show();
						
					}
				});

				AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
				builder.setView(layoutPub);
				
				AlertDialog dialog = builder.create();
				dialog.setTitle(currActivity.getString(R.string.recoveryupdaterdialog));
				dialog.setButton(currActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing is started until a file has passed the selection checks;
						// otherwise the layout_message_46 alert is shown.
						if (SelectedFilePath.length() > 0) {
							new AlertDialog.Builder(currActivity).setTitle(currActivity.getString(R.string.layout_message_45)).setMessage(currActivity.getString(R.string.layout_message_44)).setPositiveButton(currActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {  
								public void onClick(DialogInterface dialog, int which) {
									ExcuteUpdater(SelectedFilePath);
								}
							}).setNegativeButton(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						} else {
							Main.OCOM.showAlert(R.string.layout_message_46);
				        }
					}
				});
				dialog.setButton2(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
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
	
	private void ExcuteUpdater(String tarPath) {
		try {
			
			// Works out the kind from the path again: an img file is passed with "recovery.img" as
			// the entry name, while an archive passes the entry name found inside it.
			if (tarPath.substring(tarPath.length() - 3).equals("img")) {
				new WorkThread(currActivity).ExcuteRecoveryUpdaterThread(tarPath, "recovery.img", true, false);
			} else {
				String uptFile = Main.OCOM.getFileNameFromTar(tarPath, "recovery.img");
				if (!uptFile.equals("")) {
					new WorkThread(currActivity).ExcuteRecoveryUpdaterThread(tarPath, uptFile, true, false);
				} else {
					Main.OCOM.showAlert(R.string.layout_message_47);
				}
			}
			
		} catch (Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}

}
