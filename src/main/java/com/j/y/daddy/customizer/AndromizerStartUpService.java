/*
 * Runs the saved shell scripts as root on a background thread whenever the service is started,
 * then stops itself. onStart spawns a thread that executes run(), which opens one su shell and
 * writes commands to its input. If the running kernel no longer matches the kernel name stored in
 * the preferences, the kernel-specific scripts are removed first. Each script file that exists is
 * then passed to /system/bin/sh, and exit ends the shell.
 */
package com.j.y.daddy.customizer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;

public class AndromizerStartUpService extends Service implements Runnable {

	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public void onCreate() {}

	/**
	 * The scripts run on their own thread, so a slow script or a pending root prompt never holds
	 * the main thread.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Declared outside both try blocks so the finally clause can close the stream even when
		// setup fails partway.
		DataOutputStream os = null;
		
		try {
			Common OCOM = null;
			Process process = null;
			
			try {
				OCOM = new Common(this);
				Log.d("AndromizerInfo", "AndromizerStartUpService: Run Scripts Begin");
				
				String SCRIPT_DIR_PATH = Common.SCRIPT_DIR_PATH;
				String[] AllScriptFiles = Common.AllScriptFiles;
				int[] KernelScriptFilesIndex = Common.KernelScriptFilesIndex;
				String BusyBoxFilePath = Common.BusyBoxFilePath;
				
				//kernel differs from the one the settings were saved for: remove the kernel scripts
				boolean KernelScriptFilesFlag = false;
				String KernelName = Common.getSharedPrefConfig(Common.cfgPrefsNames[1]);
				// An empty stored name means no kernel was recorded, so nothing is removed;
				// otherwise any case-insensitive mismatch with KernelInfoFull sets the flag.
				if (!KernelName.equals("") && !Common.KernelInfoFull.equalsIgnoreCase(KernelName)) {
					KernelScriptFilesFlag = true;
				}			
				
				// Every later command goes through this single root shell, so the user sees at
				// most one root prompt per start.
				process = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(process.getOutputStream());
				
				if (KernelScriptFilesFlag) {
					for(int i=0; i<KernelScriptFilesIndex.length; i++){
						int SFileIndex = KernelScriptFilesIndex[i];
						if (new File(SCRIPT_DIR_PATH + "/" + AllScriptFiles[SFileIndex]).exists()) {
							os.write((BusyBoxFilePath + " rm -rf " + SCRIPT_DIR_PATH + "/" + AllScriptFiles[SFileIndex] +  "\n").getBytes("UTF-8"));
						}
					}
				}					
				
				for(int i=0; i<AllScriptFiles.length; i++){
					if (new File(SCRIPT_DIR_PATH + "/" + AllScriptFiles[i]).exists()) {
						os.write(("/system/bin/sh " + SCRIPT_DIR_PATH + "/" + AllScriptFiles[i] + "\n").getBytes("UTF-8"));
					}
				}					
				
				// Without exit the shell keeps waiting for input and the wait that follows would
				// not return.
				os.writeBytes("exit\n");  
				os.flush();
				os.close();
				OCOM.processWaitFor(process);
				Log.d("AndromizerInfo", "AndromizerStartUpService: Run Scripts End");
				
			} catch(Exception e) {
				Log.d("AndromizerError", "AndromizerStartUpService: " + e.toString());
			}
			
		} finally {
            // Runs on success and on failure, so the service always ends after one pass.
            try {if (os != null) {os.close();} } catch (Exception e) {}
            this.stopSelf();
        }		
		
	}
	
	@Override
	public void onDestroy() {}
	
}
