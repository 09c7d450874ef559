/*
 * The caller supplies a layout with two file fields and two pick buttons. MultiUpdaterDialog wires
 * each button to an OpenDialog whose pick goes to FileSelected with that slot's index.
 * FileSelected fills SelectedFilePaths only for a file that passes its checks, and the OK button
 * goes on only when both slots are filled. After the confirmation, ExcuteUpdater resolves the
 * image entry name for each slot and hands the paths and names to WorkThread.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * Kernel and recovery update in one go (menu 351). A kernel file and a recovery file are picked
 * and checked as the single updaters check them, then flashed together; the phone reboots after.
 * Index 0 is the kernel, index 1 the recovery, as WorkThread.ExcuteMultiUpdaterThread takes them.
 */
public class MultiUpdater {
	/**
	 * Per-slot tables, all indexed by slot: 0 for the kernel and 1 for the recovery.
	 */
	private static final String[] IMG_NAMES = {"boot.img", "recovery.img"};
	private static final int[] FIELD_IDS = {R.id.baFile, R.id.baFile2};
	private static final int[] BUTTON_IDS = {R.id.btnFile1, R.id.btnFile2};
	private static final int[] TITLE_IDS = {R.string.kernelupdaterdialog, R.string.recoveryupdaterdialog};
	private static final int[] TYPE_MSGS = {R.string.layout_message_52, R.string.layout_message_54};
	private static final int[] NOIMG_MSGS = {R.string.layout_message_53, R.string.layout_message_55};

	private Context currActivity;
	private View layoutPub;
	/**
	 * The picker that is open, set to null again when a file is picked or the picker is cancelled.
	 */
	private OpenDialog _FileDialog = null;
	/**
	 * The full path accepted for each slot; the empty string means nothing has been accepted yet.
	 */
	private String[] SelectedFilePaths = {"", ""};

	public MultiUpdater(Context cntx, View vw) {
		currActivity = cntx;
		layoutPub = vw;
	}

	public void MultiUpdaterDialog() {
		try {
			for (int i = 0; i < 2; i++) {
				// A final copy of the loop index, so each button's listener and picker callback
				// keep their own slot.
				final int idx = i;
				// The fields only display the picked names; a path can come only from the file picker.
				((EditText) layoutPub.findViewById(FIELD_IDS[i])).setEnabled(false);
				layoutPub.findViewById(BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each picker opens in the folder remembered from the last pick.
						_FileDialog = new OpenDialog(currActivity, Common.OpenDialogCurrPath, currActivity.getString(TITLE_IDS[idx]));
						_FileDialog.setOnFileSelected(new OnFileSelectedListener() {
							public void onSelected(String path, String fileName) {
								FileSelected(idx, path, fileName);
							}
						});
						_FileDialog.setOnCanceled(_OnCanceled);
						_FileDialog.Show();
					}
				});
			}
			AlertDialog dialog = new AlertDialog.Builder(currActivity).setView(layoutPub).create();
			dialog.setTitle(currActivity.getString(R.string.multiupdaterdialog));
			dialog.setButton(currActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Both files must have passed the checks; the user then confirms once more.
					if (SelectedFilePaths[0].length() > 0 && SelectedFilePaths[1].length() > 0) {
						new AlertDialog.Builder(currActivity)
								.setTitle(currActivity.getString(R.string.multiupdaterdialog))
								.setMessage(currActivity.getString(R.string.layout_message_57))
								.setPositiveButton(currActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ExcuteUpdater();
									}
								}).setNegativeButton(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					} else {
						Main.OCOM.showAlert(R.string.layout_message_56);
					}
				}
			});
			dialog.setButton2(currActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			// Errors are both logged under the app's log tag and shown to the user.
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}

	// Checks a picked file as the single updater does: the name must end in tar, md5 or img (a
	// recovery file must not be a boot.img), and an archive must hold the image.
	private void FileSelected(int idx, String path, String fileName) {
		_FileDialog = null;
		// Remembered so the next picker opens in the same folder.
		Common.OpenDialogCurrPath = path;
		// An empty file name changes nothing, and the slot keeps its earlier choice.
		if (fileName.length() > 0) {
			// The suffix test is case-sensitive, but the boot.img test lowercases the name: in
			// slot 1, both "boot.img" and "BOOT.img" are refused, while slot 0 makes no such name
			// check.
			if ((fileName.endsWith("tar") || fileName.endsWith("md5") || fileName.endsWith("img"))
					&& !(idx == 1 && fileName.toLowerCase().indexOf("boot.img") >= 0)) {
				// Cleared first, so an archive without the image leaves nothing selected.
				SelectedFilePaths[idx] = "";
				((EditText) layoutPub.findViewById(FIELD_IDS[idx])).setText("");
				// A bare image is accepted without opening it. A tar or md5 file is accepted only
				// when getFileNameFromTar returns a non-empty entry name for the slot's image.
				if (fileName.endsWith("img") || !Main.OCOM.getFileNameFromTar(path + fileName, IMG_NAMES[idx]).equals("")) {
					SelectedFilePaths[idx] = path + fileName;
					((EditText) layoutPub.findViewById(FIELD_IDS[idx])).setText(fileName);
				} else {
					Main.OCOM.showAlert(NOIMG_MSGS[idx]);
				}
			} else {
				Main.OCOM.showAlert(TYPE_MSGS[idx]);
			}
		}
	}

	private OnNotifyEventListener _OnCanceled = new OnNotifyEventListener() {
		public void onNotify(Object sender) {
			_FileDialog = null;
		}
	};

	// A bare image goes with its fixed entry name; for an archive the name found inside is used.
	private void ExcuteUpdater() {
		try {
			String[] imgFiles = new String[2];
			for (int i = 0; i < 2; i++) {
				// For example, "/sdcard/r.img" in slot 1 gives "recovery.img", while
				// "/sdcard/k.tar" in slot 0 gives whatever entry getFileNameFromTar finds for
				// "boot.img".
				imgFiles[i] = SelectedFilePaths[i].endsWith("img") ? IMG_NAMES[i] : Main.OCOM.getFileNameFromTar(SelectedFilePaths[i], IMG_NAMES[i]);
				// Checked again when the update runs; a slot whose entry is not found stops
				// everything before WorkThread is started.
				if (imgFiles[i].equals("")) {
					Main.OCOM.showAlert(NOIMG_MSGS[i]);
					return;
				}
			}
			new WorkThread(currActivity).ExcuteMultiUpdaterThread(SelectedFilePaths, imgFiles, true, true);
		} catch (Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}
}
