/*
 * Shows the given view as the body of an alert dialog with a title and an OK button, after writing
 * the body text into the view's infoText field. Pressing OK calls Main.SetFirstMessagePopPref
 * before dismissing. Any failure while building the dialog is logged and shown as an alert
 * instead. The context comes from the view, not from the ctx argument.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class PopUpDialog<T> {

	/**
	 * These three fields are static, so Show uses the context, title and body of the most recently
	 * constructed instance.
	 */
	private static Context currActivity = null;
	private static String bodyMessage;
	private static String title;
	private View layoutPub = null;
	
	public PopUpDialog(Context ctx, View vw, String sTitle, String sBody) {
		this.layoutPub = vw;
		currActivity = layoutPub.getContext();
		bodyMessage = sBody;
		title = sTitle;
	}
	
	public void Show() {
		
			try {
				
				// The view must hold an infoText TextView; if it does not, setText throws and the
				// catch below shows the exception text.
				TextView textLog = (TextView) layoutPub.findViewById(R.id.infoText);
				textLog.setText(bodyMessage);

				AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
				builder.setView(layoutPub);
				
				AlertDialog dialog = builder.create();
				dialog.setTitle(title);
				dialog.setButton(currActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
 			        @Override
				        public void onClick(DialogInterface di, int i) {
 			        	Main.SetFirstMessagePopPref();
 			        	di.dismiss();
				        }
				});
				dialog.show();

			} catch (Exception e) {
				Log.d(currActivity.getString(R.string.logerrtag), e.toString());
				Main.OCOM.showAlert(e.toString());
			}
	}

}
