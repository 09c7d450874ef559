/*
 * Shows a dialog for editing four comma-separated 3G radio values, checks them, and asks for
 * confirmation before passing them on. NetworkSettingDialog splits the incoming string into the
 * four EditText fields of the supplied layout. Its apply button calls setNetworkValues, which
 * requires every field to be filled, rebuilds the comma string in the same order into
 * newSetValues, and lists the property lines for confirmation. Only that confirmation's OK hands
 * newSetValues to Main.OSYS.Optimize3GSetting.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class NetworkSettings<T> {
	/**
	 * Static, so every instance shares it and each constructor call replaces the context used by
	 * all of them.
	 */
	private static Context currActivity = null;
	private View layoutPub = null;
	/**
	 * Comma-joined result of the last valid apply, read later by the confirmation button's
	 * listener.
	 */
	private String newSetValues = "";
	
	public NetworkSettings(Context context, View vw) {
		currActivity = context;
		layoutPub = vw;
	}

	/**
	 * NetworkSettingDialog
	 * 3G 네트워크 설정 dialog 출력
	 */
	public void NetworkSettingDialog(String setValues) {
		try {
			// split drops trailing empty pieces, so "2,10,," yields two parts and the hsdpa and
			// hsupa fields are set to empty; a null argument throws into the catch below, which
			// logs and shows an alert.
			String[] svarr = setValues.split(",");
			((EditText)layoutPub.findViewById(R.id.hsxpa)).setText(svarr.length >= 1 ? svarr[0] : "");
			((EditText)layoutPub.findViewById(R.id.gprsclass)).setText(svarr.length >= 2 ? svarr[1] : "");
			((EditText)layoutPub.findViewById(R.id.hsdpa)).setText(svarr.length >= 3 ? svarr[2] : "");
			((EditText)layoutPub.findViewById(R.id.hsupa)).setText(svarr.length >= 4 ? svarr[3] : "");
			
			// apply 셋팅 입력 불러오기
			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			builder.setView(layoutPub);
			AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity.getString(R.string.etc_msg_C00)); // Network Setting
			dialog.setButton(currActivity.getString(R.string.okapply), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setNetworkValues();
				}
			});
			dialog.setButton2(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
	
	/**
	 * setNetworkValues
	 * 네트워크 설정 체크
	 */
	private void setNetworkValues() {
		boolean goFlag = true;
		String errMsg = "";
		// Fields are checked in display order and only the first empty one is reported, its name
		// replacing ITEMNAME in the message; e.g. an empty gprsclass with hsxpa filled gives the
		// [gprsclass] message.
		if (((EditText)layoutPub.findViewById(R.id.hsxpa)).getText().toString().equals("")) {
			goFlag = false;
			errMsg = currActivity.getString(R.string.etc_msg_C02).replaceAll("ITEMNAME", "[hsxpa]");
		} else if (((EditText)layoutPub.findViewById(R.id.gprsclass)).getText().toString().equals("")) {
			goFlag = false;
			errMsg = currActivity.getString(R.string.etc_msg_C02).replaceAll("ITEMNAME", "[gprsclass]");
		} else if (((EditText)layoutPub.findViewById(R.id.hsdpa)).getText().toString().equals("")) {
			goFlag = false;
			errMsg = currActivity.getString(R.string.etc_msg_C02).replaceAll("ITEMNAME", "[hsdpa.category]");
		} else if (((EditText)layoutPub.findViewById(R.id.hsupa)).getText().toString().equals("")) {
			goFlag = false;
			errMsg = currActivity.getString(R.string.etc_msg_C02).replaceAll("ITEMNAME", "[hsupa.category]");
		}
		if (goFlag) {
			try {
				// Same field order as the split in NetworkSettingDialog, so the string
				// round-trips: fields 2, 10, 8, 6 give "2,10,8,6".
				this.newSetValues = ((EditText)layoutPub.findViewById(R.id.hsxpa)).getText().toString();
				this.newSetValues += "," + ((EditText)layoutPub.findViewById(R.id.gprsclass)).getText().toString();
				this.newSetValues += "," + ((EditText)layoutPub.findViewById(R.id.hsdpa)).getText().toString();
				this.newSetValues += "," + ((EditText)layoutPub.findViewById(R.id.hsupa)).getText().toString();
				
				// Shows each value under its ro.ril property name so the user sees what will be
				// set before confirming.
				String msg = "ro.ril.hsxpa=" + ((EditText)layoutPub.findViewById(R.id.hsxpa)).getText().toString();
				msg += "\nro.ril.gprsclass=" + ((EditText)layoutPub.findViewById(R.id.gprsclass)).getText().toString();
				msg += "\nro.ril.hsdpa.category=" + ((EditText)layoutPub.findViewById(R.id.hsdpa)).getText().toString();
				msg += "\nro.ril.hsupa.category=" + ((EditText)layoutPub.findViewById(R.id.hsupa)).getText().toString();
				msg += "\n\n" + currActivity.getString(R.string.etc_msg_C03);
				new AlertDialog.Builder(currActivity)
					.setTitle(currActivity.getString(R.string.etc_msg_C00))
					.setMessage(msg)
					.setPositiveButton(currActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Nothing is passed on until this OK; cancel leaves newSetValues built
							// but unused.
							Main.OSYS.Optimize3GSetting(newSetValues, true, true);
						}
					})
					.setNegativeButton(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			} catch (Exception e) {}
		} else {
			Main.OCOM.showAlert(errMsg);
		}
	}
}
