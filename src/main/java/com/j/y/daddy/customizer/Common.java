/*
 * Collects device paths, app version and kernel details into mostly static fields when an instance
 * is built, then offers helpers that run shell and root (su) commands through a busybox binary,
 * read /proc and /sys values, show alert dialogs and start reboots. The constructor sets the
 * shared static context, the temp and script directories and the preferences handle that the
 * static preference methods read, so an instance must exist before those statics are called. Most
 * root helpers write command lines to a su shell's stdin, flush, close and wait. Output comes back
 * either from stdout through getProcessReturnString or through a temp file that is read later with
 * cat. BusyBoxFilePath prefixes most commands and is reassigned by checkBusyBox and
 * BusyBoxFirstInstall.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Common {
	/**
	 * Static and overwritten by each constructor call, so the most recently built Common supplies
	 * the context for every static and instance helper, dialogs included.
	 */
	private static Context context = null;
	
	public static String VersionStr = "";
	/**
	 * Set by the constructor to the integer version code as text, then copied into
	 * KEY_ANDROMIZER_UPDATE_FLAG.
	 */
	public String VersionCode = "";
	public static String PkgName = "";
	public String KEY_ANDROMIZER_UPDATE_FLAG = "";
	
	/**
	 * These are read once when the class loads; later changes to the environment do not update
	 * them.
	 */
	public static String SDCardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String SystemRootPath = Environment.getRootDirectory().getAbsolutePath();
	public static String DataRootPath = Environment.getDataDirectory().getAbsolutePath();
	/**
	 * Default guesses; findMyAppDataDir replaces DataDataPath and DataAppPath with the parent
	 * directories of this installed app, while DataAppLibPath keeps this default.
	 */
	public static String DataDataPath = DataRootPath + "/data";
	public static String DataAppPath = DataRootPath + "/app";
	public static String DataAppLibPath = DataRootPath + "/app-lib";
	public static String CacheRootPath = Environment.getDownloadCacheDirectory().getAbsolutePath();
	/**
	 * Empty until the constructor runs; getExternalStorageListOLD, busyboxZoptSubCheck and
	 * getFileNameFromTar build their temp file paths on it.
	 */
	public static String TmpRootPath = "";
	
	public static String SCRIPT_DIR_PATH = "";
	public static String SCRIPT_DIR_PATH_OLD = ""; 
	/**
	 * Default location; checkBusyBox first clears it and then sets the first busybox it finds, and
	 * BusyBoxFirstInstall picks the xbin or bin copy.
	 */
	public static String BusyBoxFilePath = SystemRootPath + "/xbin/busybox";
	
	/**
	 * The constructor resets both dialog paths to the SD root plus "/", getStartSharedPreference
	 * loads the stored values and setDialogSaveSharedPreference writes them back.
	 */
	public static String OpenDialogCurrPath = "/sdcard/";
	public static String OpenDialogBackupPath = "/sdcard/";
	
	public static String resultPublicBuffer = "";
	
	public static final String busyboxPackage = "com.jrummy.busybox.installer";
	/**
	 * busyboxZoptCheck switches both options to the dash-less forms when the busybox tar rejects
	 * the dashed ones.
	 */
	public static String tarCVZFOpt = "-cvzf";
	public static String tarXVZFOpt = "-xvzf";
	
	private SharedPreferences sharedprefs;
	public static final String prefsConfigFile  			= "AndromizerConfig";
	public static final String[] cfgPrefsNames  			= {"VERSION", "KERNEL"};
	public static String[] cfgPrefsValues 					= null;
	public static final String KEY_ANDROMIZER_UPDATE_ALERT = "j_y_daddy_andromizer_key_update_alert";
	public static final String KEY_ANDROMIZER_UPDATE_AUTO  = "j_y_daddy_andromizer_key_update_auto";
	public static final String KEY_ANDROMIZER_ADDPACK_ALERT  = "j_y_daddy_andromizer_key_addpack_alert";
	/**
	 * Opened by the constructor in private mode under prefsConfigFile; it stays null until then,
	 * so the static preference methods fail before any instance exists.
	 */
	public static SharedPreferences sharedPrefsConfig;
	
	/**
	 * Keys inside prefsConfigFile under which the two dialog paths are stored.
	 */
	public static final String DialogLocationPrefName = "OpenDialogCurrPath";	
	public static final String DialogBaclupLocationPrefName = "OpenDialogBackupPath";
	/**
	 * Carries the package name into showAlertMarket's button callback; a later showAlertMarket
	 * call overwrites it before an earlier dialog's button is pressed.
	 */
	private String tmpPkgName;

	/**
	 * Starts as the JVM's os.version and is replaced by the constructor with the osrelease and
	 * version files from /proc/sys/kernel.
	 */
	public static String KernelInfoFull = System.getProperty("os.version");
	
	public static int RecoveryTab_TWRP = 4;
	public static int RecoveryTab_Philz = 5;
	
	/**
	 * The trailing comments give each name's position in the array; position 4 holds
	 * "00.build.prop.sh", so a name's numeric prefix does not always match its index.
	 */
	public static final String[] AllScriptFiles = {
		"00.applyfirst.sh",			//00
		"01.optimize.sh",			//01
		"02.minfree.sh",			//02
		"03.cpupolicy.sh",			//03
		"00.build.prop.sh",			//04
		"05.scheduler.sh",			//05
		"06.cpuvoltctrl.sh",		//06
		"07.3G4GTweak.sh",			//07
		"08.gentlefairsleepers.sh",	//08
		"09.cpu_idle_mode.sh",		//09
		"10.multicore_power_saving.sh",//10
		"11.dynamic_fsync.sh",		//11
		"12.suspend_delay.sh",		//12
		"13.suspend_freq.sh",		//13
		"14.read_ahead.sh",			//14
		"15.charge_control.sh",		//15
		"16.gpu_control.sh",		//16
		"17.wake_control.sh",		//17
		"18.intelliplug.sh",		//18
		"19.governorctrl.sh",		//19
		"20.zramctrl.sh",			//20
		"21.gpuctrl.sh",			//21
		"22.tcp_congestion.sh"		//22
	};
	
	
	/**
	 * Indexes into AllScriptFiles; for example 3 selects "03.cpupolicy.sh", and positions 0, 1, 2,
	 * 4 and 7 are left out.
	 */
	public static final int[] KernelScriptFilesIndex = {
		3,							//03
		5,							//05
		6,							//06
		8,							//08
		9,							//09
		10,							//10
		11,							//11
		12,							//12
		13,							//13
		14,							//14
		15,							//15
		16,							//16
		17,							//17
		18,							//18
		19,							//19
		20,							//20
		21,							//21
		22							//22
	};
	
	/**
	 * Each row holds a directory and up to three control files, with "" marking unused slots.
	 * CheckBatteryChargeType returns the index of the last row whose non-empty paths all exist.
	 * Rows 4 and 7 share the fast_charge directory and row 7 also lists force_fast_charge, so a
	 * device with every row-7 file matches both rows and gets 7.
	 */
	public static final String[][] CheckBatteryChargeFiles = {
		{
			"/sys/class/misc/power_chg",
			"/sys/class/misc/power_chg/power_chg",
			"",
			""
		},
		{
			"/sys/devices/virtual/misc/charge_current",
			"/sys/devices/virtual/misc/charge_current/charge_current",
			"",
			""
		},
		{
			"/sys/class/misc/charge_current",
			"/sys/class/misc/charge_current/charge_current",
			"",
			""
		},
		{
			"/sys/module/msm_otg/parameters",
			"/sys/module/msm_otg/parameters/fast_charge",
			"",
			""
		},
		{
			"/sys/kernel/fast_charge",
			"/sys/kernel/fast_charge/force_fast_charge",
			"",
			""
		},		
		{
			"/sys/devices/platform/samsung-battery",
			"/sys/devices/platform/samsung-battery/dcp_ac_chrg_curr",
			"/sys/devices/platform/samsung-battery/sdp_chrg_curr",
			"/sys/devices/platform/samsung-battery/cdp_chrg_curr"
		},
		{
			"/sys/kernel/charge_levels",
			"/sys/kernel/charge_levels/charge_level_ac",
			"/sys/kernel/charge_levels/charge_level_usb",
			""
		},
		{
			"/sys/kernel/fast_charge",
			"/sys/kernel/fast_charge/ac_charge_level",
			"/sys/kernel/fast_charge/usb_charge_level",
			"/sys/kernel/fast_charge/force_fast_charge"
		}
	};

	
	
	
	
	/**
	 * Order matters: context is stored first because every later step uses it, package data comes
	 * before findMyAppDataDir and the update flag, the scripts directory is created, the kernel
	 * string is read, and the preferences handle is opened last.
	 */
	public Common(Context cntx) {
		context = cntx;
		
		try {
			// If this lookup throws, VersionStr, VersionCode and PkgName keep earlier values and
			// the temp directory step below is skipped as well.
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			VersionStr = pkgInfo.versionName;
			VersionCode = pkgInfo.versionCode + "";
			PkgName = pkgInfo.packageName;
			
			 TmpRootPath = "";
			 try {
			 	 // The app's internal files directory is tried first and created if it does not
			 	 // exist yet.
			 	 TmpRootPath = context.getFilesDir().getAbsolutePath();
			 	 File tdir = new File(TmpRootPath);
			 	 if(!(tdir.exists() && tdir.isDirectory())) {
			 	 	tdir.mkdir();
			 	 }
	    	 } catch(Exception es) {
    	 		TmpRootPath = "";
    	 	}
    		 
    	 	// Fallback: take the first directory from the tmp_dirs resource that exists. If none
    	 	// exists TmpRootPath stays "", so temp file paths become a bare "/" plus the file
    	 	// name.
    	 	if(TmpRootPath.equals("")) {
    	 		String[] tmpdirs = context.getResources().getStringArray(R.array.tmp_dirs);
    	 		for(int i = 0; i < tmpdirs.length; i++) {
    	 			File tf = new File(tmpdirs[i]);
    	 			if(tf.exists() && tf.isDirectory()) {
    	 				TmpRootPath = tmpdirs[i];
    	 				break;
    	 			}
    	 		}
    	 	}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findMyAppDataDir();
		
		// Equals VersionCode, which is "" when the package lookup failed.
		KEY_ANDROMIZER_UPDATE_FLAG = VersionCode;
		
		OpenDialogCurrPath = SDCardRootPath + "/";
		OpenDialogBackupPath = SDCardRootPath + "/";
		
		SCRIPT_DIR_PATH_OLD = context.getString(R.string.C_SCRIPT_DIR_PATH_OLD);
		// mkdirs also creates any missing parent directories; the scripts folder lives inside
		// internal storage.
		SCRIPT_DIR_PATH = context.getFilesDir().getAbsolutePath() + "/scripts";
		File sdp = new File(SCRIPT_DIR_PATH);
		if(!(sdp.exists() && sdp.isDirectory())) {
			sdp.mkdirs();
		}
		
		try {
			// Both files are read with plain cat, not su, joined by a space and trimmed.
			// ExcuteProcessResult returns "" instead of null, so two empty reads fall back to
			// os.version.
			KernelInfoFull = (ExcuteProcessResult("cat /proc/sys/kernel/osrelease") + " " + ExcuteProcessResult("cat /proc/sys/kernel/version")).trim();
			if(KernelInfoFull == null || KernelInfoFull.equals("")) {
				KernelInfoFull = System.getProperty("os.version");
			}
		} catch (Exception e) {
			e.printStackTrace();
			KernelInfoFull = System.getProperty("os.version");
		}
		
		sharedPrefsConfig = context.getSharedPreferences(prefsConfigFile, Context.MODE_PRIVATE);
	}
	
	/**
	 * Takes the parent of dataDir and of publicSourceDir by removing "/" plus the last path
	 * segment; for example "/data/app/pkg-1.apk" gives "/data/app". String.replace removes every
	 * occurrence of that text, not only the last one. On any exception the defaults set on the
	 * first two lines stay.
	 */
	public void findMyAppDataDir() {
		DataDataPath = DataRootPath + "/data";
		DataAppPath = DataRootPath + "/app";
		try {
			String[] dapArr;
			PackageManager pm = context.getPackageManager();
		    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		    ApplicationInfo ai = pi.applicationInfo;
		    
		    dapArr = ai.dataDir.split("/");
		    DataDataPath = ai.dataDir.replace("/" + dapArr[dapArr.length-1], "");
		    dapArr = ai.publicSourceDir.split("/");
		    DataAppPath = ai.publicSourceDir.replace("/" + dapArr[dapArr.length-1], "");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Saving on exit only means storing the two dialog paths.
	 */
	public static void setExitSaveSharedPreference() {
		setDialogSaveSharedPreference();
	}
	
	/**
	 * commit writes synchronously; sharedPrefsConfig must already be opened by the constructor.
	 */
	public static void setDialogSaveSharedPreference() {
		SharedPreferences.Editor sed = sharedPrefsConfig.edit();
		sed.putString(DialogLocationPrefName, OpenDialogCurrPath);
		sed.putString(DialogBaclupLocationPrefName, OpenDialogBackupPath);
		sed.commit();
	}
	
	/**
	 * Each stored path falls back to the SD root plus "/" when the key is missing or the directory
	 * no longer exists.
	 */
	public static void getStartSharedPreference() {
		OpenDialogCurrPath = sharedPrefsConfig.getString(DialogLocationPrefName, SDCardRootPath + "/").toString();
		if(!new File(OpenDialogCurrPath).exists()) {
			OpenDialogCurrPath = SDCardRootPath + "/";
		}
		OpenDialogBackupPath = sharedPrefsConfig.getString(DialogBaclupLocationPrefName, SDCardRootPath + "/").toString();
		if(!new File(OpenDialogBackupPath).exists()) {
			OpenDialogBackupPath = SDCardRootPath + "/";
		}
	}

	public static void setSharedPrefConfig(String prefName, String prefValue) {
		SharedPreferences.Editor sed = sharedPrefsConfig.edit();
		sed.putString(prefName, prefValue);
		sed.commit();
	}
	
	/**
	 * An absent key gives "", so callers cannot tell a missing key from one stored as empty.
	 */
	public static String getSharedPrefConfig(String prefName) {
		return sharedPrefsConfig.getString(prefName, "").toString();
	}

	
	/**
	 * The free-space check runs before the script migration; both methods also catch their own
	 * exceptions.
	 */
	public void StartProcessor() {
		try {
			firstSystemCheck();
			updateSystem();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs only when the old script directory still exists. Its contents move into the internal
	 * scripts directory, become this app's own and writable by it alone, and the old directory is
	 * removed. The rw/ro remount brackets these steps.
	 */
	public void updateSystem() {
		Process p = null;
		DataOutputStream os = null;
		try {
			String OLD_PATH = context.getString(R.string.C_SCRIPT_DIR_PATH_OLD);
			String NEW_PATH = SCRIPT_DIR_PATH;
			// When the old directory is absent no su shell is started, so no root prompt appears.
			if(new File(OLD_PATH).exists()) {
				p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				//readonly -> rw  remount
				os.writeBytes(BusyBoxFilePath + " mount -o rw,remount /system /system\n");
				//폴더내용을 내부로 이동
				os.writeBytes(BusyBoxFilePath + " mv " + OLD_PATH + "/* " + NEW_PATH + "/\n");
				// The same uid is used as owner and group, so files moved by root end up owned by
				// this app.
				os.writeBytes(BusyBoxFilePath + " chown " + context.getApplicationInfo().uid + ":" + context.getApplicationInfo().uid + " " + NEW_PATH + "/*\n");
				os.writeBytes(BusyBoxFilePath + " chmod 0755 " + NEW_PATH + "/*\n");
				//폴더제거
				os.writeBytes(BusyBoxFilePath + " rm -rf " + OLD_PATH + "/\n");
				//rw -> readonly remount
				os.writeBytes(BusyBoxFilePath + " mount -o ro,remount /system /system\n");
				
				os.writeBytes("sync");
				os.flush();
				os.close();
				// processWaitFor attaches readers to both output streams and then blocks until the
				// su shell ends.
				processWaitFor(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(p != null) p.destroy();
				if(os != null) os.close();
			} catch (Exception es) {}
		}
	}
	
	
	/**
	 * Returns newline-separated mount points: primary storage first, then the vold.fstab path when
	 * one is found, else mounts matching "sdcard". From KitKat on, mounts matching "extsd" are
	 * also added after the fstab path. Any exception gives "".
	 */
	public String getExternalStorageList() {
		String sdList = "";
		try {
			sdList = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
			String extSDPath = getExtSDcardPath();
			if(extSDPath == null || extSDPath.equals("")) {
				sdList += "\n" + getExternalStorageListOLD("sdcard");
			} else {
				// getExtSDcardPath runs again here, rereading vold.fstab.
				sdList += "\n" + getExtSDcardPath();
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					sdList += "\n" + getExternalStorageListOLD("extsd");
				}								
			}
			
		} catch (Exception e) {
			sdList = "";
			Log.d(context.getString(R.string.logerrtag), e.toString());
		}
		return sdList;
	}
	
	
	/**
	 * Scans vold.fstab lines that start with dev_mount and takes the third whitespace token, the
	 * mount point; "dev_mount sdcard /mnt/sdcard 9 /devices/x" gives "/mnt/sdcard". The scan stops
	 * at the first mount point that differs from primary storage; if every one equals it, that
	 * value is returned. A missing file gives "".
	 */
	public String getExtSDcardPath() { 
		String path = ""; 
		
		File file = new File("/system/etc/vold.fstab"); 
		FileReader fr = null; 
		BufferedReader br = null;
		try { 	
			fr = new FileReader(file); 
		} catch (FileNotFoundException e) {	
			e.printStackTrace(); 
		}
		
		try { 
			if(fr != null) { 
				br = new BufferedReader(fr); 
				for(String s = br.readLine(); s != null; s = br.readLine()) { 
					if(s.startsWith("dev_mount")) { 
						String[] tokens = s.split("\\s+");
						path = tokens[2];

						if(!Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)) break; 
					} 
				} 
				
			} 
		} catch(IOException e) { 
			e.printStackTrace(); 
		} finally { 
			try { 
				if(fr != null) fr.close();
				if(br != null) br.close(); 
			} catch(IOException e) { 
				e.printStackTrace(); 
			} 
		} 
		
		if(path == null) path = ""; 
		
		return path; 
	}
	
	
	
	
	/**
	 * Filters busybox mount output with a case-insensitive grep for mntName and keeps field 3
	 * split on single spaces. "/dev/block/vold/179:1 on /mnt/extsd type vfat (rw)" yields
	 * "/mnt/extsd". Matches go to a temp file that is read back with su cat. Errors give "".
	 */
	public String getExternalStorageListOLD(String mntName) {
		Process p = null;
		DataOutputStream os = null;
		String sdList = null;
		try {
			String tmpLstFile = TmpRootPath + "/sdlisttmp";
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			os.write((BusyBoxFilePath + " mount | " + BusyBoxFilePath + " grep -i \"" + mntName + "\" | " + 
					BusyBoxFilePath + " cut -f 3 -d \" \" > " + tmpLstFile + "\n").getBytes("UTF-8"));
			// chmod 666 makes the root-written file readable and writable by everyone.
			os.write((BusyBoxFilePath + " chmod 666 " + tmpLstFile + "\n").getBytes("UTF-8"));
			os.flush();
			os.close();
			// Waiting for the shell to exit ensures the temp file is complete before it is read.
			p.waitFor();	
			
			sdList = ExcuteProcessResultArray("cat " + tmpLstFile);
			if(sdList == null) sdList = "";
			
		} catch (IOException ie) {
			sdList = "";
			Log.d(context.getString(R.string.logerrtag), ie.toString());
		} catch (Exception e) {
			sdList = "";
			Log.d(context.getString(R.string.logerrtag), e.toString());
		} finally {
			try {
				if(p != null) p.destroy();
				if(os != null) os.close();
			} catch (Exception es) {}
		}
		return sdList;
	}
	

	/**
	 * Warns when /system has less than 5 MB free. getDiskFree returns KB, so the limit is 5120 KB.
	 * For 3072 KB the message shows "3MB"; for 512 KB (0.5 MB) it shows "512KB". A parse result of
	 * 0 also triggers the warning.
	 */
	public void firstSystemCheck() {
		try {
			 //system 용량 5 MB이하..
			long minFreeMB = 5;
			long sysFreeKB = getDiskFree("/system"); 
			if(sysFreeKB < 1024L * minFreeMB) {
				double sysFreeMB = sysFreeKB / 1024.0;
				String sysFree = "";
				if(sysFreeMB >= 1) {
					sysFree = new DecimalFormat("#.##").format(sysFreeMB) + "MB";
				} else {
					sysFree = new DecimalFormat("#.##").format(sysFreeKB) + "KB";
				}
				// The resource message holds the placeholders SYSFREEUSE and SYSFREEMIN, which are
				// replaced with the measured and minimum sizes.
				showAlert(context.getString(R.string.etc_msg_E01).replace("SYSFREEUSE", sysFree).replace("SYSFREEMIN", minFreeMB + "MB"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens a market: details URI; a missing handler, a null context or any other exception is
	 * swallowed.
	 */
	public static void goMarket(String pkg) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
			context.startActivity(intent);
		} catch(Exception e) {}
	}
	
	public static void goBrowser(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url.replaceAll(",", "&")));
			context.startActivity(intent);
		} catch(Exception e) {}
	}	

	/**
	 * Turns os.version into a number by joining its numeric dot parts and right-padding with zeros
	 * to four digits. "3.4.0-perf" becomes "3.4.0", then "340", then 3400; "3.10.49" gives 31049
	 * with no padding. Non-numeric parts are dropped, and if none remain the result is 0.
	 */
	public long KernelInfo() {
		String[] kenelArr = System.getProperty("os.version").split("-")[0].toString().trim().split("\\.");
		String KV = "";
		for(int i = 0; i < kenelArr.length; i++) {
			int KVi = -1;
			try {
				KVi = Integer.parseInt(kenelArr[i]);
			} catch(Exception e) {}
			if(KVi != -1) {
				KV += kenelArr[i];
			}
		}
		
		if(KV.length() < 4) {
			for(int i = KV.length(); i < 4; i++) {
				KV += "0";
			}
		}
		return Long.parseLong(KV);
	}
	
	/**
	 * Builds a text report. An exception in the CPU and memory block skips the rest of that block,
	 * but the Android, build and property sections still run. When returnFlag is false the report
	 * is shown in a dialog and "" is returned.
	 */
	public String SystemInformation(boolean returnFlag) {
		StringBuffer infoStr = new StringBuffer();
		try {
			
			infoStr.append("Kernel Version = " + KernelInfoFull + "\n\n");
			
			try {
				String[] cpuInfo = ExcuteProcessResult("cat /proc/cpuinfo").split("\n");
				if(cpuInfo.length > 0) {
					// Only the first cpuinfo line is used; spaces are removed from its label, so
					// "model name : X" becomes "modelname= X".
					String[] cpuArr = cpuInfo[0].split(":");
					if(cpuArr.length >= 2) {
						infoStr.append(cpuArr[0].replaceAll(" ", "") + "=" + cpuArr[1] + "\n");
					}
				}
				
				
				String cpuMaxClock = ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
				if(!cpuMaxClock.equals("")) {
					// cpuinfo_max_freq is in kHz, so 1512000 becomes 1512 Mhz; a non-numeric value
					// throws and ends the block.
					long maxClk = Long.parseLong(cpuMaxClock) / 1000;
					infoStr.append("CPU Max Clock = " + maxClk  + "Mhz\n");
				}
				
				String cpuMinClock = ExcuteProcessResult("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
				if(!cpuMinClock.equals("")) {
					long minClk = Long.parseLong(cpuMinClock) / 1000;
					infoStr.append("CPU Min Clock = " + minClk  + "Mhz\n");
				}
				
			

				String[] memInfo = ExcuteProcessResult("cat /proc/meminfo").split("\n");
				if(memInfo.length > 0) {
					String[] memArr = memInfo[0].split(":");
					if(memArr.length >= 2) {
						// The first meminfo line, such as "MemTotal: 1890000 kB", is upper-cased
						// and "KB" is removed before parsing, giving 1890000, which getSizeString
						// shows as "1.8 GB".
						infoStr.append(memArr[0].replaceAll(" ", "") + " = " + getSizeString(Long.parseLong(memArr[1].toUpperCase().replaceAll("KB", "").trim())) + "\n");
					}
				}
				
			} catch (IOException ie) {
				ie.printStackTrace();
				Log.d(context.getString(R.string.logerrtag), ie.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(context.getString(R.string.logerrtag), e.toString());
			} 
			
			infoStr.append("\n");
			infoStr.append("Android Version = " + Build.VERSION.RELEASE + "\n");
			
			String modversion = Main.OSYS.getSystemValue(R.string.C_BUILD_PROP_FILE, "ro.modversion");
			// A null or empty property leaves its line out of the report; the same rule applies to
			// the other version properties.
			if(modversion == null) modversion = "";
			if(!modversion.equals("")) {
				infoStr.append("MOD.Version = " + modversion + "\n");
			}
			
			modversion = Main.OSYS.getSystemValue(R.string.C_BUILD_PROP_FILE, "ro.cm.version");
			if(modversion == null) modversion = "";
			if(!modversion.equals("")) {
				infoStr.append("CM.Version = " + modversion + "\n");
			}
			
			modversion = Main.OSYS.getSystemValue(R.string.C_BUILD_PROP_FILE, "cronos-version");
			if(modversion == null) modversion = "";
			if(!modversion.equals("")) {
				infoStr.append("Cronos Version = " + modversion + "\n");
			}
			
			modversion = Main.OSYS.getSystemValue(R.string.C_BUILD_PROP_FILE, "cronosx-version");
			if(modversion == null) modversion = "";
			if(!modversion.equals("")) {
				infoStr.append("Cronos X Version = " + modversion + "\n");
			}
			
			
			infoStr.append("\n");
			infoStr.append("Build.MODEL = " + Build.MODEL + "\n");
			infoStr.append("Build.ID = " + Build.ID + "\n");
			infoStr.append("Build.DISPLAY = " + Build.DISPLAY + "\n");
			infoStr.append("Build.DEVICE = " + Build.DEVICE + "\n");
			infoStr.append("Build.BOARD = " + Build.BOARD + "\n");
			infoStr.append("Build.BRAND = " + Build.BRAND + "\n");
			infoStr.append("Build.MANUFACTURER = " + Build.MANUFACTURER + "\n");
			
			
			infoStr.append("\n");
			String tmpVal = ExcuteProcessResult("getprop dalvik.vm.heapstartsize");
			if(tmpVal == null) tmpVal = "";
			if(!tmpVal.equals("")) {
				infoStr.append("Dalvik Heap Start Size = " + tmpVal + "\n");
			}
			
			tmpVal = ExcuteProcessResult("getprop dalvik.vm.heapgrowthlimit");
			if(tmpVal == null) tmpVal = "";
			if(!tmpVal.equals("")) {
				infoStr.append("Dalvik Heap Grow Size = " + tmpVal + "\n");
			}

			tmpVal = ExcuteProcessResult("getprop " + context.getString(R.string.C_BUILD_PROP_DALVIK_HEADER));
			if(tmpVal == null) tmpVal = "";
			if(!tmpVal.equals("")) {
				infoStr.append("Dalvik Heap Size = " + tmpVal + "\n");
			}
			
			// LCD density, and later the wifi scan interval, are added even when getprop prints
			// nothing.
			infoStr.append("LCD Density = " +  ExcuteProcessResult("getprop " + context.getString(R.string.C_BUILD_PROP_LCD_HEADER)) + "\n");

			tmpVal = ExcuteProcessResult("getprop mot.proximity.delay");
			if(tmpVal == null) tmpVal = "";
			if(!tmpVal.equals("")) {
				infoStr.append("Proximity Delay = " + tmpVal + "\n");
			}
			
			tmpVal = ExcuteProcessResult("getprop mot.proximity.distance");
			if(tmpVal == null) tmpVal = "";
			if(!tmpVal.equals("")) {
				infoStr.append("Proximity Distance = " + tmpVal + "\n");
			}
			
			tmpVal = ExcuteProcessResult("getprop windowsmgr.max_events_per_sec");
			if(tmpVal == null) tmpVal = "";
			if(!tmpVal.equals("")) {
				infoStr.append("Windows Max Events = " + tmpVal + "\n");
			}
			
			infoStr.append("Wifi Scan Interval = " + ExcuteProcessResult("getprop wifi.supplicant_scan_interval") + "\n");
			
		} catch (Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
		}
		if(!returnFlag) {
			showAlert(context.getString(R.string.alert1002), infoStr.toString());
			return "";
		} else {
			return infoStr.toString(); 
		}	
	}
	
	/**
	 * KBytes is divided as a long before the conversion, so fractions of a megabyte are dropped:
	 * 1536 KB becomes 1 MB ("1 MB"), 512 KB stays "512 KB", and 3145728 KB becomes "3 GB". "#.##"
	 * shows at most two decimals.
	 */
	public String getSizeString(long KBytes) {
		String rsize = "";
		try {
			double MBytes = (double)(KBytes / 1024);
			double GBytes = MBytes / 1024;
			if(GBytes >= 1) {
				rsize = new DecimalFormat("#.##").format(GBytes) + " GB"; 
			} else {
				if(MBytes >= 1) {
					rsize = new DecimalFormat("#.##").format(MBytes) + " MB";
				} else {
					rsize = new DecimalFormat("#.##").format(KBytes) + " KB";
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return rsize;
	}
	

	
	public boolean CheckWiFiInternet() {
		boolean isuse = false;
		try {
			// getNetworkInfo returns null when the device lacks this network type; the resulting
			// exception is shown in an alert and false is returned.
			isuse = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		} 
		catch(Exception e) {
			showAlert(e.toString());
		}
		return isuse;
	}
	
	public boolean CheckMobileInternet() {
		boolean isuse = false;
		try {
			isuse = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
		} 
		catch(Exception e) {
			showAlert(e.toString());
		}
		return isuse;
	}

	public boolean CheckInternet() {// 인터넷 사용 여부 체크
		boolean isuse = false;
		// Short-circuit: the mobile network is queried only when wifi is not connected.
		isuse = CheckWiFiInternet() || CheckMobileInternet();
		return isuse;
	}
	
	public boolean CheckSD() {
		boolean isuse = false;
		isuse = new StorageStatus().externalMemoryAvailable(); //SDCard 상태 체크
		return isuse;
	}
	

	public void showAlert(String msg) {
		showAlert(context.getString(R.string.noti), msg);
	}
	/**
	 * The builder needs a context that can show windows, normally an Activity; the OK button only
	 * dismisses the dialog.
	 */
	public void showAlert(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
		.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	public void showAlert(int resid) {
		showAlert(R.string.noti, resid);
	}
	/**
	 * Resource-id form of the two-string overload; both ids are resolved through the shared
	 * context.
	 */
	public void showAlert(int titid, int resid) {
		new AlertDialog.Builder(context).setTitle(context.getString(titid)).setMessage(context.getString(resid))
		.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}	
	
	/**
	 * Runs "busybox df -k MountPath" without su, takes the last output line and counts non-empty
	 * columns from the right; the third one is the free space. "/dev/block/x 1548144 1200000
	 * 348144 78% /system" gives 348144 KB. Column 0 is never examined. Parse errors are logged and
	 * rethrown.
	 */
	public long getDiskFree(String MountPath) throws Exception, IOException {
		long dfkb = 0;
        try {
        	String retStr = ExcuteProcessResult(BusyBoxFilePath + " df -k " + MountPath);
        	if(!retStr.equals("")) {
        		String[] retLine = retStr.split("\n");
        		if(retLine.length > 1) {
        			String[] retCol = retLine[retLine.length-1].split(" ");
        			int col = 0;
        			for(int i = retCol.length-1; i > 0; i--) {
        				if(!retCol[i].equals("")) {
        					col++;
        	        		if(col >= 3) {
        	        			dfkb = Long.parseLong(retCol[i]);
        	        			break;
        	        		}
        				}
        			}	
        		}
        	}
        	// Fallback when nothing valid was parsed: run df for all mounts and use the first line
        	// that contains MountPath anywhere as a substring.
        	if(dfkb < 1) {
        		retStr = ExcuteProcessResult(BusyBoxFilePath + " df -k");
        		if(!retStr.equals("")) {
            		String[] retLine = retStr.split("\n");
            		if(retLine.length > 1) {
            			for(int i = 0; i < retLine.length; i++) {
            				if(retLine[i].indexOf(MountPath) >= 0) {
            					String[] retCol = retLine[i].split(" ");
                    			int col = 0;
                    			for(int j = retCol.length-1; j > 0; j--) {
                    				if(!retCol[j].equals("")) {
                    					col++;
                    	        		if(col >= 3) {
                    	        			dfkb = Long.parseLong(retCol[j]);
                    	        			break;
                    	        		}
                    				}
                    			}
            					break;
            				}
            			}	
            		}
            	}
        	}
			
		} catch(Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
			throw e;
		}
		return dfkb;
	}
	
	
	/**
	 * Same parsing as getDiskFree but takes the fourth non-empty column from the right, the used
	 * size: 1200000 in the getDiskFree example. There is no fallback to the full df listing.
	 */
	public long getDiskUsed(String MountPath) throws Exception, IOException {
		long dfkb = 0;
        try {
        	String retStr = ExcuteProcessResult(BusyBoxFilePath + " df -k " + MountPath);
        	if(!retStr.equals("")) {
        		String[] retLine = retStr.split("\n");
        		if(retLine.length > 1) {
        			String[] retCol = retLine[retLine.length-1].split(" ");
        			int col = 0;
        			for(int i = retCol.length-1; i > 0; i--) {
        				if(!retCol[i].equals("")) {
        					col++;
        	        		if(col >= 4) {
        	        			dfkb = Long.parseLong(retCol[i]);
        	        			break;
        	        		}
        				}
        			}	
        		}
        	}
		} catch(Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
			throw e;
		}
		return dfkb;
	}
	
	public void setCPUSysFilesPermission() {
		try { 
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			// 644 keeps the tunables writable by their owner and readable by all; the 444 entries
			// below make the frequency and governor lists read-only.
			os.writeBytes(BusyBoxFilePath + " chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq\n");
			os.writeBytes(BusyBoxFilePath + " chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq\n");
			os.writeBytes(BusyBoxFilePath + " chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_suspend_freq\n");
			os.writeBytes(BusyBoxFilePath + " chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_suspend_freq\n");
			os.writeBytes(BusyBoxFilePath + " chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			
			os.writeBytes(BusyBoxFilePath + " chmod 444 /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies\n");
			os.writeBytes(BusyBoxFilePath + " chmod 444 /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
			os.writeBytes(BusyBoxFilePath + " chmod 444 /sys/power/cpufreq_table\n");
			
			os.writeBytes("sync\n");
			os.flush();
			os.close();
			p.waitFor();	
		} catch(IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			showAlert(ie.toString());
		} catch(Exception e) {
			Log.d("FOM_ERR", e.toString());
			showAlert(e.toString());
		}
	}
	
	/**
	 * Runs cmd without su through Runtime.exec(String), which splits on whitespace, so pipes,
	 * redirects and quotes are not interpreted. The process is waited for before stdout is read,
	 * and stderr is never read. Exceptions are logged and rethrown.
	 */
	public String ExcuteProcessResult(String cmd) throws Exception, IOException {
		String rstr = "";
		try {	
			
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();	
			rstr = getProcessReturnString(p.getInputStream());
			p.destroy();
			if(rstr == null) {
				rstr = "";
			}
			
		} catch(IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			throw ie;
		} catch(Exception e) {
			Log.d("FOM_ERR", e.toString());
			throw e;
		}
		if(rstr == null) {
			rstr = "";
		}
		return rstr;
	}
	
	/**
	 * Passes cmd as one argument to "su -c", so shell syntax such as pipes works. Errors appear as
	 * an alert and the method returns "" instead of throwing.
	 */
	public String ExcuteProcessResultArray(String cmd) {
		String rstr = "";
		try { 

			Process p = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});
			p.waitFor();	
			rstr = getProcessReturnString(p.getInputStream());
			p.destroy();
			if(rstr == null) {
				rstr = "";
			}
			
		}catch(IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			showAlert(ie.toString());
		} catch(Exception e) {
			Log.d("FOM_ERR", e.toString());
			showAlert(e.toString());
		}
		if(rstr == null) {
			rstr = "";
		}
		return rstr;
	}
	
	/**
	 * Same as ExcuteProcessResultArray but uses "sh -c", so it runs without root.
	 */
	public String ExcuteProcessResultArrayNormal(String cmd) {
		String rstr = "";
		try { 

			Process p = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
			p.waitFor();	
			rstr = getProcessReturnString(p.getInputStream());
			p.destroy();
			if(rstr == null) {
				rstr = "";
			}
			
		}catch(IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			showAlert(ie.toString());
		} catch(Exception e) {
			Log.d("FOM_ERR", e.toString());
			showAlert(e.toString());
		}
		if(rstr == null) {
			rstr = "";
		}
		return rstr;
	}
	
	
	/**
	 * Joins lines with "\n" and adds no trailing newline: lines "a" and "b" give "a\nb", and an
	 * empty stream gives "". The reader is not closed here.
	 */
	public String getProcessReturnString(InputStream is) throws Exception, IOException {
		String rstr = "";
		try { 
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			for (String line = null; (line = br.readLine()) != null;) {
				if(rstr.length() > 0) {
					rstr += "\n";
				}
				rstr += line;
			}
		} catch(IOException ie) {
			throw ie;
		} catch(Exception e) {
			throw e;
		}
		if(rstr == null) {
			rstr = "";
		}
		return rstr;
	}

	
	public void goHotReboot() {
		try { 
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			// Killing zygote restarts the Android framework without rebooting the kernel.
			os.writeBytes(BusyBoxFilePath + " killall zygote\n"); 
			os.writeBytes("exit\n"); 
			os.flush(); 
			p.waitFor(); 
		} catch(IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			showAlert(ie.toString());
		} catch(Exception e) {
			Log.d("FOM_ERR", e.toString());
			showAlert(e.toString());
		}
	}
	

	/**
	 * OK calls goHotReboot directly in the click callback, which blocks while the su shell runs.
	 */
	public void goHotRebootConfirm(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
		.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goHotReboot();
			}
		})
		.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	public void directReboot() {
		directReboot(true);
	}
	
	/**
	 * Starts safe_reboot from the system bin directory when it exists. Otherwise it starts plain
	 * reboot and busybox reboot as two separate su processes back to back without waiting for
	 * either. msgFlag decides whether errors are shown as alerts or only logged.
	 */
	public void directReboot(boolean msgFlag)
	{
		try {
			if(new File(SystemRootPath + "/bin/safe_reboot").exists()) {
				Runtime.getRuntime().exec(new String[]{"su", "-c", SystemRootPath + "/bin/safe_reboot"});
				
			} else {
				Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
				Runtime.getRuntime().exec(new String[]{"su", "-c", BusyBoxFilePath + " reboot"});
			}
			
		} catch (IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			if(msgFlag) showAlert(ie.toString());
		} catch (Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
			if(msgFlag) showAlert(e.toString());
		}
	}
	
	/**
	 * Uses one su shell and tries safe_reboot, then xbin/reboot, then plain reboot, and waits for
	 * the shell.
	 */
	public void directRebootOLD(boolean msgFlag)
	{
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			if(new File(SystemRootPath + "/bin/safe_reboot").exists()) {
				os.writeBytes(SystemRootPath + "/bin/safe_reboot\n");
			} else if(new File(SystemRootPath + "/xbin/reboot").exists()) {
				os.writeBytes(SystemRootPath + "/xbin/reboot\n");
			} else {
				os.writeBytes("reboot\n");
			}
			os.flush();
			os.close();
			p.waitFor();
		} catch (IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			if(msgFlag) showAlert(ie.toString());
		} catch (Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
			if(msgFlag) showAlert(e.toString());
		}
	}
	
	/**
	 * Has only an OK button, so the dialog offers no cancel; directReboot shows any error.
	 */
	public void goReboot(String title, String msg)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
		.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				directReboot();
			}
		}).show();
	}
	
	public void goRebootConfirm(String title, String msg)
	{
		goRebootConfirm(context, title, msg);
	}
	
	/**
	 * The given context builds the dialog and is passed to WorkThread instead of the shared static
	 * context.
	 */
	public void goRebootConfirm(Context cntx, String title, String msg)
	{
		final Context tcntx = cntx;
		new AlertDialog.Builder(tcntx).setTitle(title).setMessage(msg)
		.setPositiveButton(tcntx.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new WorkThread(tcntx).ExcuteSafeRebootThread();
			}
		})
		.setNegativeButton(tcntx.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		})
		.show();
	}	
	
	/**
	 * Reboots without error alerts; failures are only logged.
	 */
	public void goRebootThread()
	{
		directReboot(false);
	}
	
	public void goSafeReboot()
	{
		try
		{
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			// safe_reboot is called by name, so it must be on the su shell's PATH; errors are only
			// logged.
			os.writeBytes("safe_reboot\n");
			os.writeBytes("exit\n"); 
			os.flush(); 
			p.waitFor(); 
		}
		catch (IOException ie)
		{
			Log.d(context.getString(R.string.logerrtag), ie.toString());
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), e.toString());
		}
	}
	

	/**
	 * Mode 0 means recovery and mode 1 means download, as used by goRecoveryDownloadBoot.
	 */
	public void goRecoveryBootConfirm(String title, String msg) { goRecoveryDownloadBootConfirm(title, msg, 0); }
	public void goDownloadBootConfirm(String title, String msg) { goRecoveryDownloadBootConfirm(title, msg, 1); }
	
	public void goRecoveryDownloadBootConfirm(String title, String msg, final int mode)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
		.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				goRecoveryDownloadBoot(mode);
			}
		})
		.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		})
		.show();
	}
	
	
	public void goRecoveryBoot() { goRecoveryDownloadBoot(0); }
	public void goDownloadBoot() { goRecoveryDownloadBoot(1); }
	
	public void goRecoveryDownloadBoot(int mode)
	{
		try
		{
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			// Any other mode writes only "exit", so the shell just ends without rebooting.
			if(mode == 0) os.writeBytes("reboot recovery\n");
			else if(mode == 1) os.writeBytes("reboot download\n");
			os.writeBytes("exit\n"); 
			os.flush(); 
			os.close();
			p.waitFor();

			
		} catch (IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			showAlert(ie.toString());
		} catch (Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
			showAlert(e.toString());
		} 
	}	
	
	public void createFileFromAssets(String destFile, String targetFile)
	{
		createFileFromAssets(destFile, targetFile, true);
	}
	
	/**
	 * Copies the asset named destFile to the file path targetFile in 1 KB chunks. An existing
	 * target is deleted and recreated first, and the parent directory must already exist. msgFlag
	 * decides whether failures appear as alerts; they are always logged.
	 */
	public void createFileFromAssets(String destFile, String targetFile, boolean msgFlag)
	{
		AssetManager am = context.getResources().getAssets();
		
		File f = new File(targetFile);
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		boolean useSu = false;
		DataOutputStream os = null;
		InputStream is = null;
		
		try
		{
			is = am.open(destFile);
			BufferedInputStream bis = new BufferedInputStream(is);
			if(f.exists()) {
				f.delete();
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			
			int read = 0;
			byte[] buff = new byte[1024];
			while (true) {
				read = bis.read(buff, 0, 1024);
				if (read == -1) {
					break;
				}
				bos.write(buff, 0, read);
			}
			
			bos.flush();
			bos.close();
			fos.close();
			bis.close();
			is.close();
			is = null;
		}
		catch (IOException ie)
		{
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			if(msgFlag) showAlert(ie.toString());
		}
		catch (Exception e)
		{
			Log.d(context.getString(R.string.logerrtag), e.toString());
			if(msgFlag) showAlert(e.toString());
		} 
		finally
		{
			try
			{
				// Streams already closed in the try block are closed again here; any exception in
				// this cleanup is ignored.
				if (bos != null) { bos.close(); bos = null; }
				if (fos != null) { fos.close(); fos = null; }
				if (is != null) { is.close(); is = null; }
				if (useSu) { os.close(); os = null; }
			}
			catch (Exception es) {}
		}
	}	

	/**
	 * Opens a su shell, loosens the cpufreq file permissions as a side effect, and treats any exit
	 * code other than 255 as root being granted. A failed su start or an interrupted wait leaves
	 * the result false.
	 */
	public boolean rootCheck()
	{
		boolean rootflag = false;
		Process p;
		try
		{
			p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			os.writeBytes("chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq\n");
			os.writeBytes("chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq\n");
			os.writeBytes("chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
			if(new File("/proc/tegrak/overclock/frequency").exists())
				os.writeBytes("chmod 644 /sys/power/cpufreq_table\n");
			if(new File("/sys/power/cpufreq_table").exists())
				os.writeBytes("chmod 644 /sys/power/cpufreq_table\n");
			if(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies").exists())
				os.writeBytes("chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies\n");
			if(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors").exists())
				os.writeBytes("chmod 644 /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
			os.writeBytes("sync\n");
			os.flush();
			os.close();
			
			rootflag = false;
			try {
				p.waitFor();
				if(p.exitValue() != 255) {
					rootflag = true;
				} else {
					rootflag = false;
				}
			} catch(InterruptedException e) { }
			
		}
		catch (Exception e)
		{
			rootflag = false;
		}
		return rootflag;
	}

	
	public void BusyBoxFirstInstall() {
		// Depends on DataDataPath and PkgName, so the constructor must have completed first.
		String dataDir = DataDataPath + "/" + PkgName + "/";
		try {
			File fx1 = new File(SystemRootPath + "/xbin/busybox");
			File fx2 = new File(SystemRootPath + "/bin/busybox");
			if(fx1.exists()) {
				BusyBoxFilePath = SystemRootPath + "/xbin/busybox";
			} else if(fx2.exists()) {
				BusyBoxFilePath = SystemRootPath + "/bin/busybox";
			} else {
				// The path is set before the copy runs, so later commands target xbin even if the
				// install fails.
				BusyBoxFilePath = SystemRootPath + "/xbin/busybox";
				createFileFromAssets("exectools", dataDir + "busybox");
				Process pp = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(pp.getOutputStream());
				os.writeBytes("chmod 755 " + dataDir + "busybox\n");
				//busybox를 /system/xbin에 설치한다.
				os.writeBytes(dataDir + "busybox mount -o rw,remount /system /system\n"); 
				os.writeBytes(dataDir + "busybox cp -f " + dataDir + "busybox " + SystemRootPath + "/xbin/busybox\n"); 
				os.writeBytes(dataDir + "busybox chmod 755 " + SystemRootPath + "/xbin/busybox\n"); 
				os.writeBytes("exit\n");
				os.flush(); 
				processWaitFor(pp);
				os.close();
			}
		} catch(Exception e) {
			Log.d(context.getString(R.string.logerrtag), "busybox: " + e.toString());
		}
	}
	
	/**
	 * A null dir means the app cache. Files are deleted and subdirectories are emptied
	 * recursively, but the directories themselves remain. If listFiles returns null, the exception
	 * is swallowed silently.
	 */
	public void clearApplicationCache(File dir){
		if(dir==null) dir = context.getCacheDir();
		if(dir==null) return;
		
		File[] children = dir.listFiles();
		try{
			for(int i=0;i<children.length;i++)
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
		}
		catch(Exception e){}
	}
	
	/**
	 * Deletes only direct children; a subdirectory that still has content remains because
	 * File.delete fails on non-empty directories. A null listing raises an exception that is shown
	 * as an alert.
	 */
	public void ExeDeleteDirFiles(File resDir) {
		try {
			File farr[] = resDir.listFiles();
			if(farr.length > 0) {
				for(int i = 0; i < farr.length; i++) {
					farr[i].delete();
				}
			}
		} 
		catch(Exception e) {
			Log.d("SUBPACKError", e.toString());
			showAlert(e.toString());
		}
	}
	
	

	/**
	 * Each output stream gets its own StringBuffer and a started ProcessOutputThread before the
	 * wait; the buffers are not read afterwards.
	 */
	public void processWaitFor(Process pp) {
		try {
			StringBuffer stdMsg = new StringBuffer();
	        ProcessOutputThread o = new ProcessOutputThread(pp.getInputStream(), stdMsg);
	        o.start();
	        StringBuffer errMsg = new StringBuffer();
	        ProcessOutputThread o1 = new ProcessOutputThread(pp.getErrorStream(), errMsg);
	        o1.start();
			pp.waitFor();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void showAlertMarket(String title, int msgid, String pkgname) {
		tmpPkgName = pkgname;
		AlertDialog.Builder AB = new AlertDialog.Builder(context);
		AB.setTitle(title);
		AB.setMessage(context.getString(msgid));
		AB.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// This button opens the market page for the package saved in tmpPkgName.
		AB.setNegativeButton("GooglePlay", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.goMarket(tmpPkgName);
			}
		}).show();	
	}
	
	

	/**
	 * Searches xbin, sbin, bin and then the scripts directory, and the first one found wins. If
	 * none exists BusyBoxFilePath stays "" and a market prompt appears. The return value tells
	 * whether any copy was found.
	 */
	public boolean checkBusyBox() {
		boolean existFlag = false;
		DataOutputStream os = null;
		boolean useSu = false;
		BusyBoxFilePath = "";
		try {
			
			if(new File(SystemRootPath + "/xbin/busybox").exists()) {
				BusyBoxFilePath = SystemRootPath + "/xbin/busybox";
				existFlag = true;
			} else if(new File(SystemRootPath + "/sbin/busybox").exists()) {
				BusyBoxFilePath = SystemRootPath + "/sbin/busybox";
				existFlag = true;
			} else if(new File(SystemRootPath + "/bin/busybox").exists()) {
				BusyBoxFilePath = SystemRootPath + "/bin/busybox";
				existFlag = true;
			} else if(new File(SCRIPT_DIR_PATH + "/busybox").exists()) {
				BusyBoxFilePath = SCRIPT_DIR_PATH + "/busybox";
				existFlag = true;
			}

			
			
		}
		catch (Exception e) {
			BusyBoxFilePath = "";
			Log.d(context.getString(R.string.logerrtag), "busybox: " + e.toString());
		} finally {
			try { if(useSu) os.close(); } catch(Exception es) {}
		}
		
		if(BusyBoxFilePath.equals("")) {
			showAlertMarket("Busybox", R.string.br_message_16, busyboxPackage);
		}
		
		return existFlag;
	}
	
	
	/**
	 * Tries the dashed tar options first, then the dash-less ones, and sets the create and extract
	 * options in the same style. If neither works both options stay unchanged and false is
	 * returned.
	 */
	public boolean busyboxZoptCheck(String bbPath) {
		boolean optFlag = false;
		optFlag = busyboxZoptSubCheck(bbPath, "-cvzf");
		if(optFlag) {
			tarCVZFOpt = "-cvzf";
			tarXVZFOpt = "-xvzf";
		} else {
			optFlag = busyboxZoptSubCheck(bbPath, "cvzf");
			if(optFlag) {
				tarCVZFOpt = "cvzf";
				tarXVZFOpt = "xvzf";
			}
		}
		return optFlag;
	}
	
	
	/**
	 * Archives this app's data directory into a sample file under TmpRootPath with the given
	 * options through su. The test passes only when su does not exit with 255 and the archive file
	 * exists afterwards.
	 */
	public boolean busyboxZoptSubCheck(String bbPath, String opts) {
		String tmpChkFile = TmpRootPath + "/sample.tar.gz";
		boolean optFlag = false;
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.write((bbPath + " rm -f " + tmpChkFile + "\n").getBytes("UTF-8"));
			os.write((bbPath + " tar " + opts + " " + tmpChkFile + " " +
				DataDataPath + "/" + PkgName + "\n").getBytes("UTF-8"));
			os.write((bbPath + " chmod 666 " + tmpChkFile + "\n").getBytes("UTF-8"));
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			p.waitFor();
			if(p.exitValue() != 255) {
				optFlag = (new File(tmpChkFile).exists());
			} else {
				optFlag = false;
			}
		} catch(InterruptedException e) {
			optFlag = false;
		} catch(Exception ee) {
			optFlag = false;
		}
		return optFlag;
	}
	
	
	public String getFileNameFromTar(String tarFile, String findFile) {
		Process p = null;
		String tmpFile;
		DataOutputStream os = null;
		String getFileName = null;
		try {
			tmpFile = TmpRootPath + "/tmptarfiles";
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			// Both user values go through shellQuote, so spaces or quotes in them stay single
			// arguments; root writes the matching entry names to the temp file.
			os.write((BusyBoxFilePath + " tar -t -f " + shellQuote(tarFile) + " | " + BusyBoxFilePath + " grep " + shellQuote(findFile) + " > " + tmpFile + "\n").getBytes());
			os.write((BusyBoxFilePath + " chmod 666 " + tmpFile + "\n").getBytes());
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			processWaitFor(p);
			
			// The chmod 666 above lets this cat, run without su, read the root-written file; the
			// result holds the matching names joined by "\n", or "" when nothing matches or an
			// error occurs.
			p = Runtime.getRuntime().exec("cat " + tmpFile);
			p.waitFor();
			getFileName = getProcessReturnString(p.getInputStream());
			if(getFileName == null) {
				getFileName = "";
			}
		} catch (Exception e) {
			getFileName = "";
			e.printStackTrace();
		} finally {
			try { if(os != null) os.close(); } catch(Exception es) {}
		}
		return getFileName;
	}
	
	
	/**
	 * Type 1 gives yyyyMMdd, type 2 gives HHmmss and type 3 gives both joined; a type above 3
	 * gives the time only, and 0 or less gives "".
	 */
	public String getCurrentDateTime(int type) {
		String rstValue = ""; 

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( System.currentTimeMillis() );
		if(type == 1 || type == 3) {
			int yy = cal.get(Calendar.YEAR);
			int mm = cal.get(Calendar.MONTH); // 1을 더해주어야 한다....
			int dd = cal.get(Calendar.DATE);
			
			rstValue = yy + "";
			// Calendar.MONTH counts from 0, so month index 2 becomes 3 and is padded to "03". Time
			// parts are padded the same way: 9:05:07 gives "090507".
			++mm;
			if(mm < 10) rstValue += "0" + mm;
			else rstValue += mm;
			if(dd < 10) rstValue += "0" + dd;
			else rstValue += dd;
		}
		if(type > 1) {
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			int mi = cal.get(Calendar.MINUTE);
			int ss = cal.get(Calendar.SECOND);
			if(hh < 10) rstValue += "0" + hh; 
			else rstValue += hh;
			if(mi < 10) rstValue += "0" + mi; 
			else rstValue += mi;
			if(ss < 10) rstValue += "0" + ss; 
			else rstValue += ss;
		}

		return rstValue;
	}
	
	public int getCurrentWeek() {
		int week = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( System.currentTimeMillis() );
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result runs from 0 to 6.
		week = cal.get(Calendar.DAY_OF_WEEK) - 1;

		return week;
	}
	
	public String rTrim(String s) {
	    char val[] = s.toCharArray();
	    int len = s.length();
	    int st = 0;
	    // Any character at or below ' ' counts as blank, including tabs, newlines and control
	    // characters. st stays 0, so the loop ends when len reaches 0. "ab \n" gives "ab" and an
	    // all-blank string gives "".
	    while (st < len && (val[len - 1] <= ' ')) {
	      len--;
	    }
	    return s.substring(0, len);
	  }
	
	public String lTrim(String s) {
	    char val[] = s.toCharArray();
	    int len = s.length();
	    int st = 0;
	    // Skips leading characters at or below ' ': " \tab" gives "ab".
	    while (st < len && (val[st] <= ' ')) {
	      st++;
	    }
	    return s.substring(st, len);
	  }
	
	public String allTrim(String s) {
		return rTrim(lTrim(s));
	}
	
	/**
	 * Writes cmdString into openrecoveryscript in the recovery folder of the cache partition
	 * through su, then reboots into recovery, where a recovery that reads this file runs its
	 * commands. echo adds a trailing newline.
	 */
	public void TWRP_ScriptRecoveryBoot(String cmdString) {
		String scriptFilePath = CacheRootPath + "/recovery";
		String scriptFileName = scriptFilePath + "/openrecoveryscript";
		try { 
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.write((BusyBoxFilePath + " mkdir -p " + scriptFilePath + "\n").getBytes("UTF-8"));
			os.write(("echo " + shellQuote(cmdString) + "> " + scriptFileName + "\n").getBytes("UTF-8"));
			os.write(("reboot recovery\n").getBytes("UTF-8"));
			os.flush(); 
			os.close();
			p.waitFor(); 
		} catch(IOException ie) {
			Log.d(context.getString(R.string.logerrtag), ie.toString());
			showAlert(ie.toString());
		} catch(Exception e) {
			Log.d(context.getString(R.string.logerrtag), e.toString());
			showAlert(e.toString());
		}
	}
	
	/**
	 * Static and uses the context it is given; the detail button opens the market page of a fixed
	 * package name.
	 */
	public static void FreeAlert(Context cntx) {
		AlertDialog.Builder AB = new AlertDialog.Builder(cntx);
		AB.setTitle(cntx.getString(R.string.messsagepro));
		AB.setMessage(cntx.getString(R.string.messsagepromsg));
		AB.setPositiveButton(cntx.getString(R.string.bdetailv), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.goMarket("com.jydaddy.andromizer");
			}
		});
		AB.setNegativeButton(cntx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();	
	}
	
	/**
	 * Wraps the text in single quotes and turns each ' into '\'' so the shell reads one literal
	 * argument: it's gives 'it'\''s'. null is treated as "".
	 */
	private static String shellQuote(String s) {
		if(s == null) s = "";
		return "'" + s.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Accepts an optional sign, optional digits, an optional dot and at least one digit: "-12",
	 * "+.5" and "3.14" match, while "5.", "" and "1e3" do not. A null argument throws.
	 */
	public static boolean isNumeric(String s) 
	{  
		return s.matches("[-+]?\\d*\\.?\\d+");  
	}  	
	
	

	/**
	 * Returns the index of the last CheckBatteryChargeFiles row whose non-empty paths all exist,
	 * or -1 if none match or an exception occurs.
	 */
	public int CheckBatteryChargeType() {
		try {
			int rv = -1;	
			for(int i = 0; i < CheckBatteryChargeFiles.length; i++) {
				int tmpFC = 0;
				int tmpExist = 0;
				for(int j = 0; j < CheckBatteryChargeFiles[i].length; j++) {
					if(!CheckBatteryChargeFiles[i][j].equals("")) {
						tmpFC++;
						if(new File(CheckBatteryChargeFiles[i][j]).exists()) {
							tmpExist++;
						}
					}
				}
				if(tmpFC == tmpExist) {
					rv = i;
				}
			}
			// Runs only when no row matched; it returns 11, a value outside the table's indices 0
			// to 7, when which finds kmemhelper and Build.BOARD equals the board name given here.
			if(rv < 0 && ExcuteProcessResult("which kmemhelper").indexOf("kmemhelper") >= 0 && Build.BOARD.equalsIgnoreCase("smdk4x12")) {
				rv = 11;
			}
			return rv;
		} catch(Exception e ) {e.printStackTrace();}
		return -1;
	}	
}
