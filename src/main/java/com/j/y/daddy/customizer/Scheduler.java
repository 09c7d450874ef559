/*
 * Lists the block-device I/O schedulers, shows them in a spinner inside an alert dialog with the
 * active one preselected, and applies the user's choice. SchedulerDialog reads the scheduler file
 * from the first mmcblk device, 0 to 9, that gives non-blank output, and falls back to mtdblock0
 * to 9. The two apply buttons call setScheduler with false or true, which passes the spinner's
 * selection to Main.OSYS.ExecuteSchedulerScript and reports the result as a toast or an alert.
 * setScheduler depends on SchedulerDialog having assigned schedspinner first.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Scheduler<T> {

	private View layoutPub = null;
	private static Context currActivity = null;
	/**
	 * Position in schedList of the bracketed (active) scheduler, used to preselect the spinner.
	 */
	private int currentSchedIndex = 0;
	private Spinner schedspinner;


	public Scheduler(Context aContext, View aView) {
		layoutPub = aView;
		currActivity = layoutPub.getContext();
	}	

	public void SchedulerDialog() {
		try {
			String SchdStr = "";
			// The loop stops at the first device whose output is non-blank, so SchdStr keeps that
			// device's text.
			for(int i=0; i<10; i++) {
				SchdStr = Main.OCOM.ExcuteProcessResult("cat /sys/block/mmcblk" + i + "/queue/scheduler");
				if(SchdStr == null || SchdStr.trim().equals(""))
					continue;
				else
					break;
			}
			// If all ten reads returned null, this turns SchdStr into an empty string so the trim
			// calls below cannot throw.
			if(SchdStr == null)
				SchdStr = "";
			if(SchdStr.trim().equals("")) {
				for(int i=0; i<10; i++) {
					SchdStr = Main.OCOM.ExcuteProcessResult("cat /sys/block/mtdblock" + i + "/queue/scheduler");
					if(SchdStr == null || SchdStr.trim().equals(""))
						continue;
					else
						break;
				}
			}
			if(SchdStr == null)
				SchdStr = "";
			// Neither device family gave any output, so only an alert is shown and no dialog is
			// built.
			if(SchdStr.trim().equals("")) {
				Main.OCOM.showAlert(currActivity.getString(R.string.schedulernotfound));
				return;
			}
			List<String> schedList = new ArrayList<String>();
			// For example, "noop deadline [cfq]" splits into three tokens and becomes noop,
			// deadline, cfq; "[cfq]" contains "]" at index 4, so currentSchedIndex becomes 2.
			String[] getList2 = SchdStr.split(" "); 
			int idx=0;
			for(int i=0; i<getList2.length; i++) {
				// Blank tokens from repeated spaces are skipped without advancing idx, so idx
				// stays equal to the next index in schedList.
				if(getList2[i].trim().equals(""))
					continue;
				else {
					schedList.add(getList2[i].replace("[", "").replace("]",""));
					if(getList2[i].indexOf("]")>0)
						currentSchedIndex = idx;
					idx=idx+1;
				}
			}

			schedspinner = (Spinner) layoutPub.findViewById(R.id.schdspinner);
			ArrayAdapter<String> adapterArr = new ArrayAdapter<String>(currActivity, 
					android.R.layout.simple_spinner_item, 
					schedList
					);

			adapterArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			schedspinner.setAdapter(adapterArr);
			schedspinner.setSelection(currentSchedIndex);

			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			// The spinner was looked up inside layoutPub, so this view must be the dialog's
			// content for the user's selection to reach setScheduler.
			builder.setView(layoutPub);
			AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity.getString(R.string.schedulerdialog));
			//Set Button with Click Event
			dialog.setButton(currActivity.getString(R.string.okapplytemp),  
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The positive button passes false and the neutral button below passes true;
					// ExecuteSchedulerScript decides what the flag changes.
					setScheduler(false);
				}
			});
			dialog.setButton3(currActivity.getString(R.string.okapplycon),  
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setScheduler(true);
						}
					});
			dialog.setButton2(currActivity.getString(R.string.cancel),  
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog.show();

		} catch (Exception ex1) {
			// Any failure while reading or building the dialog is logged and shown, and the dialog
			// is not displayed.
			Log.d(currActivity.getString(R.string.logerrtag), ex1.toString());
			Main.OCOM.showAlert(ex1.toString());
		}
	}

	private void setScheduler(boolean cflag) {
		try {
			// If SchedulerDialog has not run, schedspinner is null and the resulting exception is
			// shown by the catch below.
			String scheduler = schedspinner.getSelectedItem().toString();
			if(Main.OSYS.ExecuteSchedulerScript(scheduler, cflag)) {
				// The SCHEDULERSTR placeholder in the message resource is replaced with the chosen
				// scheduler's name.
				Toast.makeText(currActivity,
						currActivity.getString(R.string.schedulertoast).replace("SCHEDULERSTR", scheduler)
						, Toast.LENGTH_LONG).show();
			} else {
				Main.OCOM.showAlert(currActivity.getString(R.string.schedulererror).replace("SCHEDULERSTR", scheduler));
			}
		} catch (Exception ex1) {
			Log.d(currActivity.getString(R.string.logerrtag), ex1.toString());
			Main.OCOM.showAlert(ex1.toString());
		}
	}
}
