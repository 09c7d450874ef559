/*
 * Shows a dialog built on a given layout for choosing a kernel image file and passes a confirmed
 * choice to WorkThread. The btnFile1 button opens an OpenDialog. The _OnFileSelected listener
 * checks the picked file, then stores it in SelectedFilePath and shows its name in the read-only
 * baFile field. OK asks for confirmation and then calls ExcuteUpdater. An .img file is used
 * directly, while a tar or md5 file is accepted only if Main.OCOM.getFileNameFromTar finds a
 * boot.img entry in it.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class KernelUpdater<T> {

	/**
	 * Static, so each new instance overwrites the context used by every listener.
	 */
	private static Context currActivity=null;
	private View layoutPub = null;
	private OpenDialog _FileDialog = null;
	/**
	 * Stays empty until a valid file is picked, and OK checks its length before going on.
	 */
	private String SelectedFilePath = "";

	public KernelUpdater(Context context, View vw) {
		currActivity = context;
		layoutPub = vw;
	}
	
	public void KernelUpdaterDialog() {
		try {
			((EditText)layoutPub.findViewById(R.id.baFile)).setEnabled(false);
			layoutPub.findViewById(R.id.btnFile1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_FileDialog = new OpenDialog(currActivity, Common.OpenDialogCurrPath, currActivity.getString(R.string.kernelupdaterdialog));
					_FileDialog.setOnFileSelected(_OnFileSelected);
					_FileDialog.setOnCanceled(_OnCanceled);
					_FileDialog.Show();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			builder.setView(layoutPub);
			AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity.getString(R.string.kernelupdaterdialog));
			dialog.setButton(currActivity.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (SelectedFilePath.length() > 0) {
								new AlertDialog.Builder(currActivity)
										.setTitle(currActivity.getString(R.string.layout_message_35))
										.setMessage(currActivity.getString(R.string.layout_message_34))
										.setPositiveButton(currActivity.getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int whichButton) {
														ExcuteUpdater(SelectedFilePath);
													}
												}).setNegativeButton(currActivity.getString(R.string.cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).show();
							} else {
								// Pressing OK with no valid file only shows layout_message_36.
								Main.OCOM.showAlert(R.string.layout_message_36);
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
		  } catch(Exception e) {
				Log.d(currActivity.getString(R.string.logerrtag), e.toString());
				Main.OCOM.showAlert(e.toString());
		}
	}
	
	private void ExcuteUpdater(String tarFile) {
		try {
			// The choice rests on the last three characters; a path shorter than three characters
			// makes substring throw, and the catch reports it as an alert.
			if(tarFile.substring(tarFile.length()-3).equals("img")) {
				new WorkThread(currActivity).ExcuteKernelUpdaterThread(tarFile, "boot.img",true,true);
			} else {
				// For an archive, the name of the boot.img entry found inside it is passed on; an
				// empty result shows layout_message_37.
				String imgFile = Main.OCOM.getFileNameFromTar(tarFile, "boot.img");
				if(!imgFile.equals("")) {
					new WorkThread(currActivity).ExcuteKernelUpdaterThread(tarFile, imgFile,true,true);
				} else {
					Main.OCOM.showAlert(R.string.layout_message_37);
				}
			}
		} catch(Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}
	
	
	// Handles the file picked in the open dialog.
	private OnFileSelectedListener _OnFileSelected = new OnFileSelectedListener() {
		// Saves the folder for the next open and ignores an empty file name. Suffixes are checked
		// with endsWith and no dot, and the old selection is cleared first, so a rejected archive
		// leaves nothing selected. The path is joined to the file name with no separator added.
		public void onSelected(String path, String fileName) {
			_FileDialog = null;
			Common.OpenDialogCurrPath = path;
			if(fileName.length()>0) {
				if (fileName.endsWith("tar") || fileName.endsWith("md5") || fileName.endsWith("img")) {
					SelectedFilePath = "";
					((EditText)layoutPub.findViewById(R.id.baFile)).setText("");
					if(fileName.substring(fileName.length()-3).equals("img")) {
						SelectedFilePath =path + fileName;
						((EditText)layoutPub.findViewById(R.id.baFile)).setText(fileName);
					} else {
						if(!Main.OCOM.getFileNameFromTar(path + fileName, "boot.img").equals("")) {
							SelectedFilePath = path + fileName;
							((EditText)layoutPub.findViewById(R.id.baFile)).setText(fileName);
						} else {
							Main.OCOM.showAlert(R.string.layout_message_37);
						}
					}
				} else {
					Main.OCOM.showAlert(R.string.layout_message_33);
				}
			}
		}
	};

    private OnNotifyEventListener _OnCanceled = new OnNotifyEventListener() {
    	// Cancelling only drops the dialog reference and keeps any earlier selection.
    	public void onNotify(Object sender) {
    		_FileDialog = null;
    	}
	};
	
}
