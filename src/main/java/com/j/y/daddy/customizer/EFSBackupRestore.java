/*
 * Shows a dialog that offers to back up the EFS data to, or restore it from, a folder under
 * Common.SDCardRootPath; WorkThread does the work. The dialog checks whether either backup file
 * already exists and chooses its status text from that. The restore button is added only in that
 * case. Backup starts WorkThread.ExcuteEFSBackupThread at once, while restore first asks for a
 * second confirmation before starting ExcuteEFSRestoreThread.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class EFSBackupRestore<T> {

	private View layoutPub = null;
	/**
	 * Shared by all instances; the last constructor call sets it.
	 */
	private static Context currActivity = null;
	private boolean backupFlag = false;
	private String backupRootPath = "", backupDDFile, backupTarFile;

	public EFSBackupRestore(Context context, View layout) {
		// The static context here is the one passed in, not the layout's.
		currActivity = context;
		layoutPub = layout;
	}

	public void EFSBackupRestoreDialog() {
		String bodyText;
		try {
			// The folder and both file paths are rebuilt from string resources on each dialog
			// call.
			backupRootPath = Common.SDCardRootPath
					+ currActivity.getString(R.string.efs_backup_path);
			backupFlag = false;
			backupDDFile = backupRootPath
					+ "/"
					+ currActivity
							.getString(R.string.efs_backup_dd_file);
			backupTarFile = backupRootPath
					+ "/"
					+ currActivity
							.getString(R.string.efs_backup_tar_file);
			// A backup counts as present if either file exists.
			if (new File(backupDDFile).exists()
					|| new File(backupTarFile).exists()) {
				backupFlag = true;
			}
			if (backupFlag) {
				((TextView) layoutPub.findViewById(R.id.aplyText))
						.setText(R.string.layout_message_74);
			} else {
				((TextView) layoutPub.findViewById(R.id.aplyText))
						.setText(R.string.layout_message_73);
			}
			// The BACKUPLOCATION placeholder in the text resource is replaced with the folder
			// path.
			bodyText = currActivity.getString(R.string.layout_message_72)
					.replace("BACKUPLOCATION", backupRootPath);
			((TextView) layoutPub.findViewById(R.id.descText))
					.setText(bodyText);
			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			builder.setView(layoutPub);
			AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity
					.getString(R.string.layout_message_71));
			dialog.setButton(currActivity.getString(R.string.backup),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							executeBackup();
							dialog.dismiss();
						}
					});
			// Restore is offered only when a backup file was found.
			if (backupFlag) {
				dialog.setButton3(currActivity.getString(R.string.restore),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								executeRestore();
								dialog.dismiss();
							}
						});
			}
			dialog.setButton2(currActivity.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}

	private void executeBackup() {
		new WorkThread(currActivity).ExcuteEFSBackupThread(true);
	}

	/**
	 * Restore needs a second OK; cancelling only closes the confirmation.
	 */
	private void executeRestore() {
		new AlertDialog.Builder(currActivity)
				.setTitle(currActivity.getString(R.string.layout_message_76))
				.setMessage(currActivity.getString(R.string.layout_message_75))
				.setPositiveButton(currActivity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new WorkThread(currActivity).ExcuteEFSRestoreThread(true);
							}
						})
				.setNegativeButton(currActivity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}
}
