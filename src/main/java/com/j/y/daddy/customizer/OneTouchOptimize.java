/*
 * Shows the one-touch optimization dialog, presets its six check boxes from the current script
 * state, and starts apply or remove work from its buttons. OneTouchOptimizeDialog treats the
 * optimize script's existence as "already applied", loads flags into the shared optFlagArr,
 * mirrors them into the check boxes and picks the button set. executeApply copies the check boxes
 * back into the same array and hands it to WorkThread, while executeRemove starts the removal
 * thread.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class OneTouchOptimize<T> {
	/**
	 * Static like optFlagArr, so one instance's constructor replaces the context for all
	 * instances.
	 */
	private static Context currActivity = null;
	private View layoutPub = null;
	private String optimizeScriptFile;
	/**
	 * Flags where 1 means selected, in the order CPU, RAM, battery, I/O, network, MinFree; shared
	 * by all instances and overwritten each time the dialog opens or apply runs.
	 */
	private static int[] optFlagArr = {1, 1, 1, 1, 1, 1};
	
	public OneTouchOptimize(Context context, View vw) {
		currActivity = context;
		layoutPub = vw;
	}

	private boolean applyFlag=false;

	/**
	 * OneTouchOptimizeDialog
	 * 원 터치 최적화 dialog 출력
	 */
	public void OneTouchOptimizeDialog() {
		try {
			applyFlag = false;

			// Auto작동 체크 스크립트 정보
			String filenames[] = Common.AllScriptFiles;
			// Indexes 1 and 2 of Common.AllScriptFiles are taken as the optimize and MinFree
			// scripts.
			optimizeScriptFile = Common.SCRIPT_DIR_PATH + "/" + filenames[1]; // 최적화	
			String minfreeScriptFile = Common.SCRIPT_DIR_PATH + "/" + filenames[2]; // Minfree
			
			if ((new File(optimizeScriptFile)).exists())
				applyFlag = true;

			// Layout Message 설정
			if (applyFlag)
				((TextView)layoutPub.findViewById(R.id.aplyText)).setText(R.string.layout_message_64);
			else
				((TextView)layoutPub.findViewById(R.id.aplyText)).setText(R.string.layout_message_63);

			// With a script present, every flag is cleared first so only the tags found in it turn
			// boxes on.
			if (applyFlag) {
				for (int i=0; i < optFlagArr.length; i++) {
					optFlagArr[i] = 0;
				}
				// Script 파일 Read
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(optimizeScriptFile)));
				StringBuffer propListBuffer = new StringBuffer();
				String readLine = "";
				// Lines are joined without separators, which is enough because the tag checks
				// below only test substring presence.
				while ((readLine = br.readLine()) != null) {
					propListBuffer.append(readLine);
				}
				br.close();
				
				// 최적화 항목 check flag 설정 (태그가 있으면 1로 설정)
				if (propListBuffer.toString().indexOf("#[01]") >= 0) optFlagArr[0] = 1;  // CPU
				if (propListBuffer.toString().indexOf("#[02]") >= 0) optFlagArr[1] = 1;  // RAM
				if (propListBuffer.toString().indexOf("#[03]") >= 0) optFlagArr[2] = 1;  // 배터리
				if (propListBuffer.toString().indexOf("#[05]") >= 0) optFlagArr[3] = 1;  // 입출력
				if (propListBuffer.toString().indexOf("#[06]") >= 0) optFlagArr[4] = 1;  // 네트워크

				// Min_Free 설정은 별도 파일 체크를 해야함..
				if ((new File(minfreeScriptFile)).exists()) optFlagArr[optFlagArr.length-1] = 1;  // MinFree
			} else {
				// 최적화 flag 설정
				for (int i=0; i < optFlagArr.length; i++) {
					// No script yet, so every box starts checked.
					optFlagArr[i] = 1;
				}
			}
			
			// 최적화 flag에 의한 setting
			((CheckBox)layoutPub.findViewById(R.id.chk01)).setChecked(optFlagArr[0] == 1 ? true : false);  // CPU
			((CheckBox)layoutPub.findViewById(R.id.chk02)).setChecked(optFlagArr[1] == 1 ? true : false);  // RAM
			((CheckBox)layoutPub.findViewById(R.id.chk03)).setChecked(optFlagArr[2] == 1 ? true : false);  // 배터리
			((CheckBox)layoutPub.findViewById(R.id.chk04)).setChecked(optFlagArr[3] == 1 ? true : false);  // 입출력
			((CheckBox)layoutPub.findViewById(R.id.chk05)).setChecked(optFlagArr[4] == 1 ? true : false);  // 네트워크
			((CheckBox)layoutPub.findViewById(R.id.chk06)).setChecked(optFlagArr[5] == 1 ? true : false);  // MinFree
			
			// apply 셋팅 입력 불러오기
			AlertDialog.Builder builder = new AlertDialog.Builder(currActivity);
			builder.setView(layoutPub);
			AlertDialog dialog = builder.create();
			dialog.setTitle(currActivity.getString(R.string.layout_message_61)); // 원 터치 최적화
			// An existing script offers reapply and remove, otherwise only apply; cancel is added
			// in both cases.
			if (applyFlag) {
				dialog.setButton(currActivity.getString(R.string.okreapply), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						executeApply();
						dialog.dismiss();
					}
				});
				dialog.setButton3(currActivity.getString(R.string.remove), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						executeRemove();
						dialog.dismiss();
					}
				});
			} else {
				dialog.setButton(currActivity.getString(R.string.okapply), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						executeApply();
						dialog.dismiss();
					}
				});
			}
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
	 * executeApply
	 * 최적화 input check flag 정보 setting
	 */
	private void executeApply() {
		optFlagArr[0] = ((CheckBox)layoutPub.findViewById(R.id.chk01)).isChecked() ? 1 : 0; // CPU
		optFlagArr[1] = ((CheckBox)layoutPub.findViewById(R.id.chk02)).isChecked() ? 1 : 0; // RAM
		optFlagArr[2] = ((CheckBox)layoutPub.findViewById(R.id.chk03)).isChecked() ? 1 : 0; // 배터리
		optFlagArr[3] = ((CheckBox)layoutPub.findViewById(R.id.chk04)).isChecked() ? 1 : 0; // 입출력
		optFlagArr[4] = ((CheckBox)layoutPub.findViewById(R.id.chk05)).isChecked() ? 1 : 0; // 네트워크
		optFlagArr[5] = ((CheckBox)layoutPub.findViewById(R.id.chk06)).isChecked() ? 1 : 0; // MinFree

		boolean chkOne = false;
		// Stops at the first set flag; if all six are 0, an alert is shown instead and no thread
		// starts.
		for (int i = 0; i < optFlagArr.length; i++) {
			if (optFlagArr[i] == 1) {
				chkOne = true;
				break;
			}
		}

		if (!chkOne) {
			Main.OCOM.showAlert(R.string.layout_message_66); // 모두 체크되지 않았습니다.
		} else {
			// Passes the selections just read from the check boxes.
			new WorkThread(currActivity).ExcuteOneTouchOptimizeThread(true, optFlagArr);
		}
	}

	/**
	 * executeRemove
	 * 최적화 초기화 수행
	 */
	private void executeRemove() {
		new WorkThread(currActivity).ExcuteOneTouchOptimizeRemoveThread(true);
	}
}
