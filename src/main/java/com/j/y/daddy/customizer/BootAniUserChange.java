/*
 * Lets the user pick a boot animation zip from storage and hands it to WorkThread for installing.
 * The constructor stores the context and the dialog layout, and BootAniUserChangeDialog wraps that
 * layout in an AlertDialog. Its file button opens an OpenDialog, whose selection listener records
 * the chosen zip and shows its name in the read-only baFile field. On OK, the file size is checked
 * against free space on /system plus the size of the current bootanimation.zip. The check shows
 * either a space warning or a confirmation that starts the install thread.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.File;

/**
 * User can choose a bootanimation to apply if he has one ready
 *
 */
public class BootAniUserChange<T> { 

	/**
	 * Static, so every instance shares it and the most recently constructed one sets the context
	 * that all of them use.
	 */
	private static Context  currActivity = null;
	private View   layoutPub = null;
	private OpenDialog _FileDialog = null;
	/**
	 * The constructor replaces this default with the SD card root; each selection then moves it to
	 * the last folder so the next picker opens there.
	 */
	private String OpenDialogCurrPath = "/sdcard/";
	/**
	 * Stays empty until a zip is chosen, and OK checks its length to tell whether a file was
	 * picked.
	 */
	private String SelectedFilePath = "";
	
	public BootAniUserChange(Context context, View vw) 
	{
		currActivity = context;
		layoutPub = vw;
		OpenDialogCurrPath = Common.SDCardRootPath + "/"; 
	}
	
    private OnFileSelectedListener _OnFileSelected = new OnFileSelectedListener(){
		public void onSelected(String curFolder, String selectedFileString){  //user selected a file
			_FileDialog=null;
			OpenDialogCurrPath = curFolder;
			if(selectedFileString.length()>0){
				// The test is case-sensitive, so a name such as anim.ZIP is rejected with a
				// message.
				if( (selectedFileString.endsWith("zip")) ){
					// The path is built by plain concatenation, so curFolder must already end with
					// a separator.
					SelectedFilePath = curFolder + selectedFileString;
					((EditText) layoutPub.findViewById(R.id.baFile)).setText(selectedFileString);
				} else {
					Main.OCOM.showAlert(R.string.layout_message_11);
				}            	
			}
		}
	};
	
	private OnNotifyEventListener _OnCanceled = new OnNotifyEventListener(){
		public void onNotify(Object sender) {
			// The dialog reference is cleared on both cancel and selection, so a finished picker
			// is not kept.
			_FileDialog=null;
		}
	};
		
	public void BootAniUserChangeDialog() {
	
		// Disabled so the file can only be set through the picker button.
		try {
		    ((EditText) layoutPub.findViewById(R.id.baFile)).setEnabled(false);
	    	
	    	layoutPub.findViewById(R.id.btnFile1).setOnClickListener(new View.OnClickListener() {  //choose a boot animation file from sdcard
				public void onClick(View v) {
					_FileDialog=new OpenDialog(currActivity, OpenDialogCurrPath, currActivity.getString(R.string.bootanidialog) );
					_FileDialog.setOnFileSelected(_OnFileSelected);
					_FileDialog.setOnCanceled(_OnCanceled);
					_FileDialog.Show();
				}
			});
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
	    	builder.setView(layoutPub);
	    	AlertDialog dialog2 = builder.create();
	    	dialog2.setTitle(currActivity.getString(R.string.bootanidialog));
	    	
	    	dialog2.setButton(currActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			if(SelectedFilePath.length() > 0) {
	    				
	    				// If getDiskFree throws, this stays 0 and only the old animation's size
	    				// counts toward the room available.
	    				long FreeStorage = 0;
	    				try {
	    					FreeStorage = Main.OCOM.getDiskFree("/system");
	    				} catch (Exception e2) {}
	    				
	    				File f = new File("/system/media/bootanimation.zip");
	    				File f2 = new File(SelectedFilePath);	    				
	    				// Both sizes are in KB, rounded down by integer division; a missing file
	    				// has length 0. Example: 2000 KB free and a 3000 KB old file give 5000, so
	    				// a 5000 KB new file gets the warning.
	    				long FileSize = (f2.length()/1024);
	    				long FileSize2 = (f.length()/1024); 
	    				// The old animation is overwritten, so its size counts as free. Free space
	    				// equal to the file size also counts as too little.
	    				if(FreeStorage + FileSize2 <= FileSize) {
	    					//not enough disk space free
	    					String tmpMsg = currActivity.getString(R.string.layout_message_13).replaceAll("(FILEIZE)", FileSize + "KB");
	    					// replaceAll reads the pattern as a regex whose parentheses only
	    					// group, so just the bare word is replaced and any parentheses around
	    					// it in the message remain.
	    					tmpMsg = tmpMsg.replaceAll("(FREESIZE)", FreeStorage + "KB");
	    					AlertDialog.Builder atDialog = new AlertDialog.Builder(currActivity);
	    					atDialog.setTitle(currActivity.getString(R.string.layout_message_22));
	    					atDialog.setMessage(tmpMsg);
	    					atDialog.setPositiveButton(currActivity.getString(R.string.ok),
	    							new DialogInterface.OnClickListener() {
	    								public void onClick(DialogInterface dialog, int whichButton) {
	    									dialog.dismiss();
	    								}
	    					});
	    					atDialog.show();
	    				} else {
	    					//install user boot animation file
	    					AlertDialog.Builder atDialog = new AlertDialog.Builder(currActivity);
		    				atDialog.setTitle(currActivity.getString(R.string.layout_message_23));
		    				atDialog.setMessage(currActivity.getString(R.string.layout_message_12));
		    				atDialog.setPositiveButton(currActivity.getString(R.string.ok),
		    						new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int whichButton) {
		    						WorkThread wrkThread = new WorkThread(currActivity);
		    						// The install itself only starts after this second
		    						// confirmation.
		    						wrkThread.ExcuteBootAniUserChangeThread(SelectedFilePath, false);
		    					}
		    				}).setNegativeButton(currActivity.getString(R.string.cancel),
		    					new DialogInterface.OnClickListener() {
		    						public void onClick(DialogInterface dialog, int whichButton) {
		    							dialog.dismiss();
		    						}
		    				});
		    				atDialog.show();
	    					
	    				}
	    			} else {
	    				Main.OCOM.showAlert(R.string.layout_message_24);
	    			}
	    		}
	    	});
	    	
	    	dialog2.setButton2(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	    			dialog.dismiss();
	    		}
	    	});
	    	
	    	dialog2.show();
	    	
		} catch(Exception e) {
			// Any failure while building the dialogs is logged and also shown to the user as an
			// alert.
			Log.d( currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
		
	}

}
