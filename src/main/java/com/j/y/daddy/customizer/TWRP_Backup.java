/*
 * Builds a backup-options dialog over a supplied layout, restores the last choices from
 * SharedPreferences, and after two confirmations turns those choices into a text script passed to
 * Main.OCOM.TWRP_ScriptRecoveryBoot. showDialog binds the views into the static OBJ array and
 * radio-group fields, then calls GetPref. Its first button runs SetPref and then backupConfirm,
 * whose OK button runs startBackup. Because the views live in static fields, showDialog must run
 * before any other method, and a newer instance overwrites what older ones see. Storage choice is
 * offered only on the TWRP tab; on other tabs radioGroup is nulled and every later step skips it.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class TWRP_Backup<T> {
	/**
	 * Static, so it is shared by all instances; the constructor overwrites it.
	 */
	private static Context context = null;
	/**
	 * Compared with Common.RecoveryTab_TWRP to pick the titles, the name prefix and whether
	 * storage choice is shown.
	 */
	private static int currTabIdx = 4;
	/**
	 * Indexes line up one-to-one with the OBJ slots; SetPref and GetPref depend on that alignment.
	 */
	private static final String[] pref_twrp_backup_options = new String[] {
		"twrp_backup_chk_0",
		"twrp_backup_chk_1",
		"twrp_backup_chk_2",
		"twrp_backup_chk_3",
		"twrp_backup_chk_4",
		"twrp_backup_chk_5",
		"twrp_backup_chk_O",
		"twrp_backup_chk_M",
		"twrp_backup_radio_0",
		"twrp_backup_radio_1",
		"twrp_backup_radio_W0",
		"twrp_backup_radio_W1",
		"twrp_backup_radio_W2",
	};
	// 0-7: backup check boxes, 8-9: storage radio buttons, 10-12: wipe radio buttons
	private static Object[] OBJ = new Object[pref_twrp_backup_options.length];
	/**
	 * Storage group; null means the storage option is hidden, and later methods test for that.
	 */
	private static RadioGroup radioGroup = null;
	/**
	 * Wipe group; its checked button's tag is read as 1 for wipe before, 2 for wipe after,
	 * anything else for no wipe.
	 */
	private static RadioGroup radioGroupW = null;
	private static EditText edtView = null;
	/**
	 * Dialog content and the root for every findViewById lookup.
	 */
	private View layoutPub = null;
	
	public TWRP_Backup(Context ctx,View v,int TabIdx) {
		context = ctx;
		layoutPub = v;
		currTabIdx = TabIdx;
	}
	
	public void showDialog() {
		try {
			OBJ[0] = (CheckBox)layoutPub.findViewById(R.id.chk0);
			OBJ[1] = (CheckBox)layoutPub.findViewById(R.id.chk1);
	        OBJ[2] = (CheckBox)layoutPub.findViewById(R.id.chk2);
	        OBJ[3] = (CheckBox)layoutPub.findViewById(R.id.chk3);
	        OBJ[4] = (CheckBox)layoutPub.findViewById(R.id.chk4);
	        OBJ[5] = (CheckBox)layoutPub.findViewById(R.id.chk5);
	        OBJ[6] = (CheckBox)layoutPub.findViewById(R.id.chkO);
	        OBJ[7] = (CheckBox)layoutPub.findViewById(R.id.chkM);
	        
	        OBJ[8] = (RadioButton)layoutPub.findViewById(R.id.radio0);
	        OBJ[9] = (RadioButton)layoutPub.findViewById(R.id.radio1);

	        OBJ[10] = (RadioButton)layoutPub.findViewById(R.id.radioW0);
	        OBJ[11] = (RadioButton)layoutPub.findViewById(R.id.radioW1);
	        OBJ[12] = (RadioButton)layoutPub.findViewById(R.id.radioW2);
	        
	        radioGroup = (RadioGroup) layoutPub.findViewById(R.id.radioGroup);
	        radioGroupW = (RadioGroup) layoutPub.findViewById(R.id.radioGroupW);
	        edtView = (EditText)layoutPub.findViewById(R.id.txtName);
	        
	        // Must follow the lookups above, since GetPref casts OBJ entries and uses both groups;
	        // it runs before radioGroup is nulled, so the hidden storage group is still restored.
	        GetPref();
	        
	        // Zero height collapses sd_layout, and the null group makes backupConfirm, startBackup
	        // and SetPref skip storage.
	        if (currTabIdx != Common.RecoveryTab_TWRP) {
	        	// storage selection only applies to TWRP; collapse it
	        	radioGroup = null;
	        	LinearLayout layout = (LinearLayout)layoutPub.findViewById(R.id.sd_layout);
            	LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)layout.getLayoutParams();
            	param.height = 0;
            	layout.setLayoutParams(param);
	        }

	        // Default name is the tab prefix joined by underscores to the two getCurrentDateTime
	        // results.
	        edtView.setText(((currTabIdx==Common.RecoveryTab_TWRP)?"TWRP_":"Philz_")+Main.OCOM.getCurrentDateTime(1)+"_"+Main.OCOM.getCurrentDateTime(2));
	        
			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
	        builder2.setView(layoutPub);
	        AlertDialog alert2 = builder2.create();
	        alert2.setTitle((currTabIdx==Common.RecoveryTab_TWRP)?context.getString(R.string.twrp_title_backup):context.getString(R.string.philz_title_backup));
	        alert2.setButton(context.getString(R.string.twrp_message_02), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
	        		    // Choices are saved before confirming, so they persist even if the
	        		    // confirmation is cancelled.
	        		    SetPref();
		        		backupConfirm();
		        		dialog.dismiss();
		        	}
		        });
		        // cancel
		        alert2.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		        		dialog.dismiss();
		        	}
		        });
		        
		        alert2.show();
		} catch(Exception e) {
			// A missing view or failed cast ends here, logged and shown; no dialog appears.
			Log.d(context.getString(R.string.logerrtag), e.toString());
        	Main.OCOM.showAlert(e.toString());
		}
	}
	
	/**
	 * Builds a summary: boxes 0 to 5 each on their own line, boxes 6 and 7 together on one line
	 * after twrp_message_05, then the wipe choice, storage and name.
	 */
	private void backupConfirm() {
		String msg = context.getString(R.string.twrp_message_04);
		for (int i=0; i<=5; i++) {
			if (((CheckBox)OBJ[i]).isChecked()) {
				msg += "\n" + ((CheckBox)OBJ[i]).getText().toString();
			}
		}
		msg += "\n";
		
		String msg2 = "";
		for (int i=6; i<=7; i++) {
			if (((CheckBox)OBJ[i]).isChecked()) {
				msg2 += " " + ((CheckBox)OBJ[i]).getText().toString();
			}
		}
		if (!msg2.equals("")) {
			msg += context.getString(R.string.twrp_message_05) + " " + msg2 + "\n";
		}
		msg2 = "";
    	// Tag 0 or any tag but 1 or 2 leaves msg2 empty, so no wipe line is added.
    	RadioButton selradioW = (RadioButton) layoutPub.findViewById(radioGroupW.getCheckedRadioButtonId());
    	if (selradioW != null) {
    		if (selradioW.getTag().toString().trim().equalsIgnoreCase("1")) {
    			msg2 = ((RadioButton)OBJ[11]).getText().toString();
    		} else if (selradioW.getTag().toString().trim().equalsIgnoreCase("2")) {
    			msg2 = ((RadioButton)OBJ[12]).getText().toString();
    		}
    	}
    	if (!msg2.equals("")) {
    		msg += context.getString(R.string.twrp_message_07) + "\n" + msg2 + "\n";
    	}
		if (radioGroup != null) {
			msg += context.getString(R.string.twrp_message_01);
	    	// external|internal storage
	    	RadioButton selradio = (RadioButton) layoutPub.findViewById(radioGroup.getCheckedRadioButtonId());
	    	if (selradio != null) {
	    		if (selradio.getTag().toString().trim().equalsIgnoreCase("1")) {
		    		msg += " " + ((RadioButton)OBJ[9]).getText().toString();
		    	} else {
		    		msg += " " + ((RadioButton)OBJ[8]).getText().toString();
		    	} 
		    }
		}
    	msg += "\n";
    	// An all-blank name is refilled here, so startBackup never gets an empty name.
    	if (edtView.getText().toString().trim().equals("")) {
        	edtView.setText(((currTabIdx==Common.RecoveryTab_TWRP)?"TWRP_":"Philz_")+Main.OCOM.getCurrentDateTime(1)+"_"+Main.OCOM.getCurrentDateTime(2));
    	}
    	msg += context.getString(R.string.twrp_message_03);
	    msg += "\n" + edtView.getText().toString();
    	msg += "\n\n" + context.getString(R.string.twrp_message_06);
    	
    	AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
        AlertDialog alert2 = builder2.create();
        alert2.setTitle((currTabIdx==Common.RecoveryTab_TWRP)?context.getString(R.string.twrp_title_backup):context.getString(R.string.philz_title_backup));
        alert2.setMessage(msg);
        alert2.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		startBackup();
        		dialog.dismiss();
        	}
        });
        
        alert2.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}
        });
        alert2.show();
	}
	
	/**
	 * Example: storage tag 1, wipe tag 1, checked boxes tagged S and D, name N gives the lines
	 * "set tw_use_external_storage 1", "wipe cache", "wipe dalvik", "backup SD N".
	 */
	private void startBackup() {
    	try {
    		int wipeIndex = 0;
    		String cmdString = "";
    		RadioButton selradioW = (RadioButton) layoutPub.findViewById(radioGroupW.getCheckedRadioButtonId());
    		if (selradioW != null) {
    			// A non-numeric tag throws here, the catch below swallows it, and no script is
    			// sent.
    			wipeIndex = Integer.parseInt(selradioW.getTag().toString().trim());
    		}
    		
    		if (radioGroup != null) {
				RadioButton selradio = (RadioButton) layoutPub.findViewById(radioGroup.getCheckedRadioButtonId());
				if (selradio != null) {
					cmdString = "set tw_use_external_storage " + selradio.getTag().toString().trim();
					cmdString += "\n";
				}
    		}
    		
    		// wipe cache+dalvik before the backup
    		if (wipeIndex == 1) {
				cmdString += "wipe cache\nwipe dalvik\n";
			}
    		
    		cmdString += "backup ";
    		// Tags of checked boxes are joined with no separator into one word; with none checked
    		// the line is "backup" followed by two spaces and the name.
    		for (int i=0;i<=7;i++) {
    			if (((CheckBox)OBJ[i]).isChecked()) {
    				cmdString += ((CheckBox)OBJ[i]).getTag().toString().trim();
    			}
    		}
    		
    		// set backup name
    		cmdString += " " + edtView.getText().toString().replaceAll("[\\r\\n]+", "");
    		cmdString += "\n";
    		// wipe cache+dalvik after the backup
    		if (wipeIndex == 2) {
    			cmdString += "wipe cache\nwipe dalvik\n";
    		}
    		
    		Main.OCOM.TWRP_ScriptRecoveryBoot(cmdString);
    	} catch (Exception ee) {
    		ee.printStackTrace();
    	}
    }
	
	/**
	 * Stores box states and radio states as one-hot booleans; with the storage group hidden, the
	 * earlier stored storage pair is left unchanged.
	 */
	private void SetPref() {
        try {
        	SharedPreferences sharedprefs = context.getSharedPreferences("AndromizerConfig", Context.MODE_PRIVATE);
        	SharedPreferences.Editor sed = sharedprefs.edit();
        	
        	for (int i=0;i<=7;i++) {
        		sed.putBoolean(pref_twrp_backup_options[i], ((CheckBox)OBJ[i]).isChecked());
        	}
        	
        	RadioButton selradio = null;
        	if (radioGroup != null) {
        		selradio = (RadioButton) layoutPub.findViewById(radioGroup.getCheckedRadioButtonId());
        		if (selradio != null) {
        			// Tag 0 marks the first storage key; any other tag marks the second.
        			if (selradio.getTag().toString().trim().equalsIgnoreCase("0")) {
        				sed.putBoolean(pref_twrp_backup_options[8],true);
        				sed.putBoolean(pref_twrp_backup_options[9],false);
			    	} else {
			    		sed.putBoolean(pref_twrp_backup_options[8],false);
        				sed.putBoolean(pref_twrp_backup_options[9],true);
			    	} 
			    }
        	}
        	
        	RadioButton selradioW = (RadioButton) layoutPub.findViewById(radioGroupW.getCheckedRadioButtonId());
        	if (selradioW != null) {
 	    		// Exactly one wipe key becomes true; tags other than 1 or 2 map to the first.
 	    		if (selradioW.getTag().toString().trim().equalsIgnoreCase("1")) {
 	    			sed.putBoolean(pref_twrp_backup_options[10],false);
    				sed.putBoolean(pref_twrp_backup_options[11],true);
    				sed.putBoolean(pref_twrp_backup_options[12],false);
		    	} else if (selradioW.getTag().toString().trim().equalsIgnoreCase("2")) {
		    		sed.putBoolean(pref_twrp_backup_options[10],false);
    				sed.putBoolean(pref_twrp_backup_options[11],false);
    				sed.putBoolean(pref_twrp_backup_options[12],true);
 	    		} else {
 	    			sed.putBoolean(pref_twrp_backup_options[10],true);
	    			sed.putBoolean(pref_twrp_backup_options[11],false);
	    			sed.putBoolean(pref_twrp_backup_options[12],false);
		    	}
  		    }
        	// commit writes synchronously, before backupConfirm opens its dialog.
        	sed.commit();
        } catch(Exception ee) {
        	ee.printStackTrace();
        }
    }
    
    /**
     * Restores the saved state; cnt counts restored checked boxes and, when zero, triggers the
     * defaults below.
     */
    private void GetPref() {
    	try {
    		int cnt = 0;
    		SharedPreferences sharePref = context.getSharedPreferences("AndromizerConfig", Context.MODE_PRIVATE);
    		for (int i=0;i<=7;i++) {
    			boolean flag = sharePref.getBoolean(pref_twrp_backup_options[i], false);
        		((CheckBox)OBJ[i]).setChecked(flag);
        		if (flag) {
        			cnt++;
        		}
        	}
    		
    		if (radioGroup != null) {
    			// Clearing first keeps check from clashing with a selection left over from an
    			// earlier showing.
    			radioGroup.clearCheck();
    			// The second storage button is chosen only when key 9 is true; missing keys fall
    			// back to the first.
    			if (sharePref.getBoolean(pref_twrp_backup_options[9], false)) {
    				radioGroup.check(R.id.radio1);
    			} else {
    				radioGroup.check(R.id.radio0);
    			}
    		}
    		
    		radioGroupW.clearCheck();
			// Key 11 takes precedence over key 12; if neither is set, the first wipe option is
			// chosen.
			if (sharePref.getBoolean(pref_twrp_backup_options[11], false)) {
				radioGroupW.check(R.id.radioW1);
			} else if (sharePref.getBoolean(pref_twrp_backup_options[12], false)) {
				radioGroupW.check(R.id.radioW2);
			} else {
				radioGroupW.check(R.id.radioW0);
			}
        	
        	// nothing saved yet: use default selection
        	if (cnt <= 0) {
        		((CheckBox)OBJ[0]).setChecked(true);
        		((CheckBox)OBJ[3]).setChecked(true);
        		((CheckBox)OBJ[4]).setChecked(true);
        		
        		if (radioGroup != null) {
        			radioGroup.clearCheck();
        			radioGroup.check(R.id.radio0);
        		}
        		radioGroupW.clearCheck();
    			radioGroupW.check(R.id.radioW0);
        	}
    	} catch(Exception ee) {
    		// Failures are only printed, so the dialog still opens with whatever state was set
    		// before the error.
    		ee.printStackTrace();
    	}
    }
    
}
