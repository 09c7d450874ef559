/*
 * Asks the user to confirm removing either the settings file (kind 0) or the tweak files (kind 1),
 * then deletes them through a root shell. openDialog stores the kind in the static currKind and
 * chooses the texts, and the Remove button calls RemoveFiles, which reads currKind. RemoveFiles
 * treats index 4 of Common.AllScriptFiles as the settings file and every other index as a tweak
 * file. It sends busybox commands to an su shell that remount /system read-write, delete the
 * files, remount it read-only and sync. It then waits for the shell and offers a reboot.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;

public class RemoveDialog<T> {

	private static Context context = null;
	private View layoutPub = null;
	private static final int Kind_Settings = 0;
	private static final int Kind_Tweaks = 1;
	/**
	 * Static, so RemoveFiles acts on the kind set by the most recent openDialog call.
	 */
	private static int currKind = Kind_Settings;
	private static AlertDialog.Builder builder;
	private static AlertDialog this_dialog;
	
	public RemoveDialog(Context cntx, View vw) {
		context = cntx;
		this.layoutPub = vw;
	}

	public void openDialog(int kind) {
		currKind = kind;
		try {
			
			TextView tv = (TextView) this.layoutPub.findViewById(R.id.descText);
			
			// A kind other than 0 or 1 leaves the text and title unset but still shows the dialog;
			// RemoveFiles then finds nothing to remove and returns without an alert.
			if (currKind == Kind_Settings) {
				tv.setText(R.string.remove_settings_msg_01);
			} else if (currKind == Kind_Tweaks) {
				tv.setText(R.string.remove_tweaks_msg_01);
			}

			builder = new AlertDialog.Builder(context);
			builder.setView(this.layoutPub);
			
			this_dialog = builder.create();
			if (currKind == Kind_Settings) {
				this_dialog.setTitle(context.getString(R.string.remove_settings_msg_00));
			} else if (currKind == Kind_Tweaks) {
				this_dialog.setTitle(context.getString(R.string.remove_tweaks_msg_00));
			}
			
			this_dialog.setButton(context.getString(R.string.remove), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					try {
						RemoveFiles();
					} catch (Exception e) {
						e.printStackTrace();
						Main.OCOM.showAlert(e.toString());
					}
				}
			});
			this_dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			this_dialog.show();
			
		} catch (Exception e) {
			e.printStackTrace();
			Main.OCOM.showAlert(e.toString());
		}
	}
	
	@SuppressWarnings("null")
	private void RemoveFiles() throws Exception {
		Process p = null;
		DataOutputStream os = null;
		
        try {
        	String sPath = Common.SCRIPT_DIR_PATH;
        	String[] sFiles = Common.AllScriptFiles;
        	int i = 0;
        	boolean existFlag = false;
        	
        	// Existence is checked first so that no root shell is started when there is nothing to
        	// remove; the tweak case stops at the first existing file.
        	if (currKind == Kind_Settings) {
        		File f = new File(sPath + "/" + sFiles[4]);
        		if (f.exists()) {
        			existFlag = true;
        		}
        	} else if (currKind == Kind_Tweaks) {
        		for (i=0; i<sFiles.length; i++) {
        			// Index 4 is skipped because it is the settings file, handled separately.
        			if (i != 4) {
        				File f = new File(sPath + "/" + sFiles[i]);
        				if (f.exists()) {
        					existFlag = true;
        					break;
        				}
        			}
				}
        	}
        	
        	if (!existFlag) {
        		if (currKind == Kind_Settings) {
	        		Main.OCOM.showAlert(R.string.remove_settings_msg_03);
	        	} else if (currKind == Kind_Tweaks) {
	        		Main.OCOM.showAlert(R.string.remove_tweaks_msg_03);
	        	}
        		return;
	        }

            // Commands are sent on the su process's stdin, so each one must end in a newline.
            p = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(p.getOutputStream());

            // /system must be writable for rm to succeed, and it is set back to read-only
            // afterwards.
            os.write((Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n").getBytes("UTF-8"));
            
            if (currKind == Kind_Settings) {
            	os.write((Common.BusyBoxFilePath + " rm -f " + sPath + "/" + sFiles[4] + "\n").getBytes("UTF-8"));
        	} else if (currKind == Kind_Tweaks) {
        		for (i=0; i<sFiles.length; i++) {
        			if (i != 4) {
        				File f = new File(sPath + "/" + sFiles[i]);
        				// Existence is checked again so rm is sent only for files that are
        				// present; for example, with six entries of which only entries 1 and 5
        				// exist, two rm lines are sent.
        				if (f.exists()) {
        					os.write((Common.BusyBoxFilePath + " rm -f " + sPath + "/" + sFiles[i] + "\n").getBytes("UTF-8"));
        				}
        			}
				}
        	}
            
          	os.write((Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n").getBytes("UTF-8"));
            os.writeBytes("sync\n");

            os.flush();
            // Closing stdin ends the shell's input so that it can exit while processWaitFor waits
            // on it.
            os.close();
            
            Main.OCOM.processWaitFor(p);
            
            if (currKind == Kind_Settings) {
            	Main.OCOM.goRebootConfirm("Reboot", context.getString(R.string.remove_settings_msg_02));
            } else if (currKind == Kind_Tweaks) {
            	Main.OCOM.goRebootConfirm("Reboot", context.getString(R.string.remove_tweaks_msg_02));
            }
	            
        } catch(Exception e) {
        	// Rethrown so the Remove button handler shows the alert, while the finally block still
        	// destroys the process.
        	throw e;
        } finally {
            try {
            	if (p != null) {
            		// Also runs after a normal exit, once processWaitFor has returned.
            		p.destroy();
            	}
                if (os != null) {
                	os.close();
                }
            } catch (Exception e) {}
        }
	}
}
