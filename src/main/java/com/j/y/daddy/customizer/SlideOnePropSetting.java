/*
 * Builds a dialog with a seek bar and a text view for one system property, whose key is the string
 * resource thisPropID. It reads the current value with getprop, and the OK button writes the shown
 * value only if it differs. Every field is static, so each new instance overwrites the state used
 * by earlier dialogs' listeners, and showDialog shows only the most recently built dialog.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SlideOnePropSetting {
	private static Context context = null;
	private static View layoutPub = null;
	private static AlertDialog thisDialog = null;
	private static int seekVarStep = 1;
	private static int minSeekVar = 0;
	private static int maxSeekVar = 100;
	private static int thisPropID;
	private static String prevValue = "0";
	/**
	 * When true, OK writes through setSystemValue to the C_BUILD_PROP_FILE resource; when false,
	 * it writes through setSystemValueScript.
	 */
	private static boolean propFileApplyFlag = false;

	private static SeekBar sBar = null;
	private static TextView tView = null;

	public SlideOnePropSetting(Context cntx, View vw, String title, int min, int max, int step
			, int propID, boolean pfaFlag) {
		context = cntx;
		layoutPub= vw;
		seekVarStep= step;
		minSeekVar= min;
		maxSeekVar= max;
		thisPropID= propID;
		propFileApplyFlag= pfaFlag;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(layoutPub);
			thisDialog = builder.create();
			thisDialog.setTitle(title);

			thisDialog.setButton(context.getString(R.string.okapply),  
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Both values are compared as integers, so "050" and "50" count as no change.
					if (Integer.parseInt(prevValue)==Integer.parseInt(tView.getText().toString())) {
						//No Changes
						Main.OCOM.showAlert(R.string.etc_msg_D17);
					} else {
						if(propFileApplyFlag)
							Main.OSYS.setSystemValue(R.string.C_BUILD_PROP_FILE, thisPropID, tView.getText().toString().trim(), true, true);
						else
							Main.OSYS.setSystemValueScript(thisPropID, tView.getText().toString().trim(), true, false, true);
					}
				}
			});
			thisDialog.setButton2(context.getString(R.string.cancel),  
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					thisDialog.dismiss();
				}
			});

			// Empty or null getprop output falls back to "0" so the parseInt calls still get a
			// number. A non-integer value makes parseInt throw, and the catch below shows the
			// exception.
			prevValue = Main.OCOM.ExcuteProcessResult("getprop " + context.getString(thisPropID));
			if(prevValue == null || prevValue.trim().equals(""))
				prevValue = "0"; 
			sBar = (SeekBar) layoutPub.findViewById(R.id.seekBar);
			tView = (TextView) layoutPub.findViewById(R.id.txtVal);

			tView.setText(prevValue);
			// The bar runs from 0 to max - min. For example, min 0, max 100 and step 10 give a bar
			// of 0 to 100, and a prevValue of "50" starts at progress 5.
			sBar.setMax(maxSeekVar - minSeekVar);
			sBar.setProgress((Integer.parseInt(prevValue))/seekVarStep - minSeekVar);

			sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Progress p is shown as (p + min) * step, so with min 0 and step 10, progress
					// 5 displays 50, the value that OK later reads from tView.
					tView.setText("" + ((sBar.getProgress()+minSeekVar) * seekVarStep));
				}
			});            
		} catch (Exception e) {
			e.printStackTrace();
			Main.OCOM.showAlert(e.toString());
		}
	}

	public void showDialog() {
		try {
			thisDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Main.OCOM.showAlert(e.toString());
		}
	}
}
