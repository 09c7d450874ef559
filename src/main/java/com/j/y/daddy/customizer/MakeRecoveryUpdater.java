/*
 * Mirrors the kernel flow for recovery images. The user picks a .img file or a .tar/.md5 archive
 * that must contain recovery.img, then confirms an output name. MakeRecoveryUpdaterDialog prefills
 * that name and wires the picker button and the OK/Cancel buttons. _OnFileSelected checks each
 * pick and fills the fields. OK passes the stored path to ExcuteMakeUpdater, which starts
 * WorkThread. The selection fields are shared by these callbacks and are only meaningful after the
 * dialog has been set up.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class MakeRecoveryUpdater<T> {
	/**
	 * Static and shared by all instances, so the most recent constructor call decides which
	 * context every instance uses.
	 */
	private static Context currActivity = null;
	private View layoutPub = null;
	private OpenDialog _FileDialog = null;
	/**
	 * Set only by an accepted pick and reset to empty at the start of each tar/md5/img pick; OK
	 * checks its length before doing anything.
	 */
	private String SelectedFilePath = "";
	private String SelectedZipFilePath = "";
	
	public MakeRecoveryUpdater(Context context, View vw)	{
		currActivity = context;
		layoutPub = vw;
	}
	
	public void MakeRecoveryUpdaterDialog() {
		try {
			// The default name joins the prefix, the trimmed upper-case model and the value of
			// getCurrentDateTime(1), separated by underscores.
			SelectedZipFilePath = "UPDATE_RECOVERY_"+Build.MODEL.toUpperCase().trim()+"_"+Main.OCOM.getCurrentDateTime(1);
			((EditText)layoutPub.findViewById(R.id.baFile)).setEnabled(false);
			((EditText)layoutPub.findViewById(R.id.zipFile)).setEnabled(true);
			((EditText)layoutPub.findViewById(R.id.zipFile)).setText(SelectedZipFilePath);
			
			((TextView)layoutPub.findViewById(R.id.batext)).setText(R.string.layout_message_42);
			
			layoutPub.findViewById(R.id.btnFile1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The picker starts in the folder of the previous pick, which the selection
					// callback stores in Common.OpenDialogCurrPath.
					_FileDialog = new OpenDialog(currActivity, Common.OpenDialogCurrPath , currActivity.getString(R.string.make_msg_06));
					_FileDialog.setOnFileSelected(_OnFileSelected);
					_FileDialog.setOnCanceled(_OnCanceled);
					_FileDialog.Show();
				}
			});
			
			 AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			 builder.setView(layoutPub);
			 AlertDialog dialog = builder.create();
			 dialog.setTitle(currActivity.getString(R.string.title_head_recovery));
			 dialog.setButton(currActivity.getString(R.string.ok),new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which)  {
			    	 if(SelectedFilePath.length() > 0)				    			 
	    			 {
			    		// The possibly edited field value replaces the stored name; a blank entry
			    		// shows an alert instead of building.
			    		SelectedZipFilePath = ((EditText)layoutPub.findViewById(R.id.zipFile)).getText().toString();
			    		if(SelectedZipFilePath == null || SelectedZipFilePath.trim().equals("")) {
			    			showAlert(R.string.make_msg_04);
			    			return ;
			    		}
			    		
			    		ExcuteMakeUpdater(SelectedFilePath);
	    			} else {
	    				showAlert(R.string.layout_message_46);
	    			} 
			        }
			 } );
			 dialog.setButton2(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
			    	 dialog.dismiss();
			     }
			 });
			 dialog.show();
			 
		 } catch(Exception e) {
			 Log.d(currActivity.getString(R.string.logerrtag),e.toString());
			 showAlert(e.toString());
		 }
	}

	private OnFileSelectedListener _OnFileSelected = new OnFileSelectedListener() {
		public void onSelected(String path, String fileName) {
			_FileDialog = null;
			// The folder is remembered before any checks, so even a rejected pick moves the next
			// picker's start folder.
			Common.OpenDialogCurrPath = path;
			if (fileName.length() > 0) {
				if( fileName.endsWith("tar") || fileName.endsWith("md5") || fileName.endsWith("img") ) {
					// Any earlier selection is cleared, so an archive without recovery.img cannot
					// be confirmed with a stale path.
					SelectedFilePath = "";
					((EditText)layoutPub.findViewById(R.id.baFile)).setText("");
					
					if( fileName.substring( fileName.length() - 3 ).equals("img") ) {
						SelectedFilePath = path+fileName;
						((EditText)layoutPub.findViewById(R.id.baFile)).setText(fileName);	
					} else {
						String bootFile = "";
						// An empty return means the archive has no recovery.img entry.
						bootFile = Main.OCOM.getFileNameFromTar( path+fileName , "recovery.img");
						
						if( bootFile.equals("") ) {
							showAlert(R.string.layout_message_47);
						} else {
							SelectedFilePath = path+fileName;
							((EditText)layoutPub.findViewById(R.id.baFile)).setText(fileName);	
							// The output name becomes the archive name minus its last four
							// characters, e.g. "stock.tar" becomes "stock".
							SelectedZipFilePath = fileName.substring(0,fileName.length() - 4);
							((EditText)layoutPub.findViewById(R.id.zipFile)).setText(SelectedZipFilePath);	
						}
					}
				} else {
					showAlert(R.string.layout_message_43);
				}
			}
		}
	};
	
	private OnNotifyEventListener _OnCanceled = new OnNotifyEventListener() {
		public void onNotify(Object sender) {
			// Only forgets the picker; the fields keep their values.
			_FileDialog = null;
		}
	};
	
	/**
	 * A bare .img is sent with the entry name recovery.img. For an archive, the real entry name is
	 * looked up again and an empty result shows an alert. Exceptions are logged and shown as an
	 * alert.
	 */
	private void ExcuteMakeUpdater(String srcTar) {
		try {
			if( srcTar.substring( srcTar.length() - 3 ).equals("img") ) {
				new WorkThread(currActivity).ExcuteMakeUpdaterThread(srcTar, "recovery.img", SelectedZipFilePath.trim(), true);
			} else {

				String bootFile = Main.OCOM.getFileNameFromTar( srcTar , "recovery.img");
				if( bootFile.equals("") ) {
					showAlert(R.string.layout_message_47);
				} else {
					new WorkThread(currActivity).ExcuteMakeUpdaterThread(srcTar, bootFile, SelectedZipFilePath.trim(), true);
				}
			}
			
		} catch(Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag),e.toString());
			showAlert(e.toString());
		}
	}
	
	
	/////////////////////   Alert  ///////////////////////////////////
	public void showAlert(String str)
	 {
		showAlert(currActivity.getString(R.string.noti),str);
	 }
	 public void showAlert(String str1,String str2)
	 {
		 new AlertDialog.Builder(layoutPub.getContext()).setTitle(str1)
	        .setMessage(str2)
	        .setPositiveButton(currActivity.getString(R.string.ok), 
	        		new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	       }).show();
	 }
	 public void showAlert(int str)
	 {
		showAlert(R.string.noti,str);
	 }
	 public void showAlert(int str1,int str2)
	 {
		 new AlertDialog.Builder(layoutPub.getContext()).setTitle(currActivity.getString(str1))
		 	.setMessage(currActivity.getString(str2))
		 	.setPositiveButton(currActivity.getString(R.string.ok), 
		  		new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		  		}).show();
	 }

}
