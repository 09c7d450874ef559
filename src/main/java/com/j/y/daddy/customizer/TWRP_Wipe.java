/*
 * Shows a wipe dialog for recovery. showDialog binds four check boxes from the supplied layout and
 * opens the dialog. The wipe button runs progressConfirm to summarise the choice and ask again,
 * and its OK runs startProgress, which writes wipe commands and hands them to
 * Main.OCOM.TWRP_ScriptRecoveryBoot. The first box stands for a full wipe and overrides the other
 * three in both the summary and the script. The context, tab index and boxes are static and shared
 * by every instance.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

public class TWRP_Wipe<T> {
	private static Context context = null;
	private static int currTabIdx = 4;
	/**
	 * OBJ[0] is the full-wipe box and OBJ[1] to OBJ[3] are single targets whose tags name what is
	 * wiped. showDialog fills the array, so it must run before the other methods.
	 */
	private static Object[] OBJ = new Object[4];
    private View layoutPub = null;
	public TWRP_Wipe(Context cntx, View vw, int tabIdx) {
		super();
		context = cntx;
		layoutPub = vw;
		currTabIdx = tabIdx;
	}

    public void showDialog() {
		try {
		    OBJ[0] = (CheckBox)layoutPub.findViewById(R.id.chk0);
		    OBJ[1] = (CheckBox)layoutPub.findViewById(R.id.chk1);
		    OBJ[2] = (CheckBox)layoutPub.findViewById(R.id.chk2);
		    OBJ[3] = (CheckBox)layoutPub.findViewById(R.id.chk3);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setView(layoutPub);

            final AlertDialog dialog = builder.create();

            dialog.setTitle(context.getString((currTabIdx==Common.RecoveryTab_TWRP)?(R.string.twrp_title_wipe):(R.string.philz_title_wipe)));

            dialog.setButton(context.getString(R.string.twrp_message_08), new DialogInterface.OnClickListener() {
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
   			Log.d(context.getString(R.string.logerrtag), e.toString());
   			Main.OCOM.showAlert(e.toString());
		}
   	}

	private void progressConfirm() {
		String msg = "";
		 
		// When the full-wipe box is checked, only its label is shown; otherwise each checked box's
		// label is listed in brackets, one per line.
		if (((CheckBox)OBJ[0]).isChecked()) { msg = ((CheckBox)OBJ[0]).getText().toString(); }
		else {
	   		for (int i = 1; i<OBJ.length; i++) {
		   		if (((CheckBox)OBJ[i]).isChecked()) {
			   		if (!msg.equals("")) msg += "\n";
			   		msg += "["+((CheckBox)OBJ[i]).getText().toString()+"]";
		   		}
	   		}
		}

		// With no box checked, twrp_message_11 is shown and no confirmation dialog opens.
		if (msg.equals("")) { Main.OCOM.showAlert(R.string.twrp_message_11); }
		else {
			msg += "\n";

			// The extra warning twrp_message_10 is added when the full-wipe box or the fourth box
			// is checked.
			if (((CheckBox)OBJ[0]).isChecked() || ((CheckBox)OBJ[3]).isChecked()) { msg += "\n\n"+context.getString(R.string.twrp_message_10); }

			msg += "\n\n"+context.getString(R.string.twrp_message_09);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();

            dialog.setTitle(context.getString((currTabIdx==Common.RecoveryTab_TWRP)?(R.string.twrp_title_wipe):(R.string.philz_title_wipe)));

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
        	String cmdString = "";

	   		// A full wipe emits three fixed commands. Otherwise each checked box adds "wipe
	   		// <tag>", so boxes 1 and 3 tagged p and q give wipe p and wipe q on separate lines.
	   		if (((CheckBox)OBJ[0]).isChecked()) { cmdString += "wipe cache\nwipe dalvik\nwipe data"; }
	   		else {
		   		for (int i = 1; i<OBJ.length; i++) {
			   		if (((CheckBox)OBJ[i]).isChecked()) {
				   		if (!cmdString.equals("")) cmdString += "\n";
			   			cmdString += "wipe "+((CheckBox)OBJ[i]).getTag().toString().trim();
			   		}
		   		}
	   		}

	   		// The trailing newline ends the last command line.
	   		cmdString += "\n";

			Main.OCOM.TWRP_ScriptRecoveryBoot(cmdString);
		}
	   	catch(Exception ee) {
	   		ee.printStackTrace();
	   	}
   	}
}
