/*
 * Shows a dialog whose on, off and close buttons switch a device light, on one of two paths chosen
 * once in the constructor. If any path from the flashlight_direct_files array exists, the light is
 * switched by writing "1" or "0" to that file. Otherwise the camera is opened and its flash mode
 * set to torch or off, with an extra LED controller when the manufacturer string contains "moto".
 * showPopUp relies on the isSupport flag and the camera the constructor set up. Dismissing the
 * dialog turns the light off.
 */
package com.j.y.daddy.customizer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class Flashlight {

	/**
	 * Static, so this context and isSupport are shared by every Flashlight, and each new instance
	 * overwrites them.
	 */
	private static Context currActivity = null;
	Dialog mDialog;
	MotoLedController mlc;
	Process DP;
	Camera camera;
	int CameraID = 0;
	View layoutPub;
	Button btnOn;
	Button btnOff;
	Button btnClose;
	boolean directFlag = false;
	String directFile = "";
	private static boolean isSupport = true;

	public Flashlight(final Context context, final View vw) {
		layoutPub = vw;
		// Taken from the view's context, not from the context argument.
		currActivity = layoutPub.getContext();
		mlc = null;
		camera = null;

		try {
			isSupport = true;
			directFlag = false;

			final String[] files = currActivity.getResources().getStringArray(
					R.array.flashlight_direct_files);
			// Every listed path is checked, and the last one that exists is kept.
			for (int i = 0; i < files.length; i++) {
				File cf = new File(files[i]);
				if (cf.exists()) {
					directFile = files[i];
					directFlag = true;
				}
			}

			// Motorola devices get a dedicated LED controller
			if (Build.MANUFACTURER.indexOf("moto") >= 0) {
				mlc = new MotoLedController();
			}

			// The camera is opened only on the camera path and stays held until the dialog's
			// dismiss listener releases it, or at once when it has no torch mode.
			if (!directFlag) {
				camera = Camera.open();

				// 플래쉬 지원 유무
				final Camera.Parameters params = camera.getParameters();
				final List<String> sup = params.getSupportedFlashModes();

				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				camera.startPreview();

				// No torch mode means the flashlight is not supported, and the camera is released
				// at once.
				if (sup.toString().indexOf("torch") < 0) {
					isSupport = false;
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}
		} catch (Exception e) {
			// Failures are only logged, leaving isSupport, directFlag and camera as they were when
			// the exception was thrown.
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
		}
	}

	public void showPopUp() {
		try {
			if (!isSupport) {
				Main.OCOM.showAlert("Your device is not support.\nOr Camera not found.");
			} else {

				mDialog = new Dialog(currActivity);
				mDialog.setTitle(currActivity.getString(R.string.flashtitle));
				// layoutPub is the view given to the constructor and must hold btnOn, btnOff and
				// btnClose.
				mDialog.setContentView(layoutPub);
				mDialog.getWindow().setGravity(Gravity.CENTER);
				mDialog.setCanceledOnTouchOutside(false);

				// Dismissal releases the camera of a shown dialog. The field is nulled so a
				// later FlashlightOn(false) skips it.
				mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (directFlag) {
							FlashlightOn(false);
						} else {
							// The camera is opened only in the constructor, so after this release
							// the same instance has no camera for the camera path.
							final Camera.Parameters params = camera
									.getParameters();
							params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							camera.setParameters(params);
							camera.stopPreview();
							camera.release();
							camera = null;
						}
					}
				});

				btnOn = (Button) layoutPub.findViewById(R.id.btnOn);
				btnOff = (Button) layoutPub.findViewById(R.id.btnOff);
				btnClose = (Button) layoutPub.findViewById(R.id.btnClose);

				// Buttons start in the off state, with only On enabled. FlashlightOn swaps them
				// after each successful switch.
				btnOn.setEnabled(true);
				btnOff.setEnabled(false);

				btnOn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlashlightOn(true);
					}
				});

				btnOff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlashlightOn(false);
					}
				});

				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				mDialog.show();
			}
		} catch (Exception e) {
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}

	/**
	 * Switches the light on the path chosen in the constructor, then swaps which button is
	 * enabled. Turning on along the camera path needs a live camera. Turning off skips the camera
	 * when it is null, as after a failed torch check or after dismissal.
	 */
	private void FlashlightOn(boolean flag) {
		try {
			if (flag) {
				if (directFlag) {
					FlashFileWrite(directFile, true);
				} else {
					if (mlc != null) {
						mlc.enable(true);
					}

					final Camera.Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
				}

				btnOn.setEnabled(false);
				btnOff.setEnabled(true);
			} else {

				if (directFlag) {
					FlashFileWrite(directFile, false);
				} else {

					if (mlc != null) {
						mlc.enable(false);
					}

					if (camera != null) {
						final Camera.Parameters params = camera.getParameters();
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(params);
					}
				}

				btnOn.setEnabled(true);
				btnOff.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
			Main.OCOM.showAlert(e.toString());
		}
	}

	private void FlashFileWrite(String fileName, boolean flag) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			// Writes two bytes, '1' or '0' followed by a newline. The stream is not in append
			// mode, so this replaces the file's content.
			fos.write(new byte[] { flag ? (byte) '1' : (byte) '0', '\n' });
			fos.close();
			// Nulled after a successful close, so the finally block closes only a stream left open
			// by a failed write.
			fos = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(currActivity.getString(R.string.logerrtag), e.toString());
		} finally {
			try { if (fos != null) fos.close(); } catch (Exception e) {}
		}
	}
}
