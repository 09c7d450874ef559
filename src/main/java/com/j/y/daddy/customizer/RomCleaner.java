/*
 * Shows a dialog of seven checkboxes and, once confirmed, runs the chosen clean-up steps on a
 * background task that sends commands to a root shell. openDialog must run first: it fills the
 * static context, titles and checkbox array that the task later reads, and sets maxCnt, which
 * becomes the task's progress maximum. The task runs the steps in a fixed order, publishing step
 * numbers to a spinner dialog, then reports the outcome or offers a reboot. Most steps write
 * busybox commands to an "su" process's input, end with sync, close that input and wait; the
 * stale-data step also lists directories itself to decide what to remove.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.util.List;

/**
 * The fields are static, so every instance and the inner task share the last context, titles and
 * checkboxes set; each constructor call replaces the context for all of them.
 */
public class RomCleaner<T> {
	private static Context context = null;
	private static String[] titles = null;
	private static AlertDialog.Builder builder;
	private static AlertDialog this_dialog;
	private static CheckBox[] chkBox = null;
	/**
	 * Step count parsed from a string resource; it is also the progress maximum of each task
	 * created after openDialog.
	 */
	private static int maxCnt = 0;
	
	private View layoutPub = null;
	
	/**
	 * v must be a layout holding chk01 to chk07 and descText01 to descText07, since openDialog
	 * looks them up in it.
	 */
	public RomCleaner(Context ctx, View v) {
		context = ctx;
		layoutPub = v;
	}
	
	public void openDialog() {
		try {
			// The array is sized from this count but filled from seven fixed ids, and the loop
			// below touches every slot, so the count and the titles array must cover exactly seven
			// entries; otherwise the catch below shows the exception.
			maxCnt = Integer.parseInt(context.getString(R.string.romcl_count));
			titles = context.getResources().getStringArray(R.array.romcl_titles);
			chkBox = new CheckBox[maxCnt];
			chkBox[0] = (CheckBox)layoutPub.findViewById(R.id.chk01);
			chkBox[1] = (CheckBox)layoutPub.findViewById(R.id.chk02);
			chkBox[2] = (CheckBox)layoutPub.findViewById(R.id.chk03);
			chkBox[3] = (CheckBox)layoutPub.findViewById(R.id.chk04);
			chkBox[4] = (CheckBox)layoutPub.findViewById(R.id.chk05);
			chkBox[5] = (CheckBox)layoutPub.findViewById(R.id.chk06);
			chkBox[6] = (CheckBox)layoutPub.findViewById(R.id.chk07);
			for (int i=0; i<chkBox.length; i++) {
				chkBox[i].setText(titles[i]);
				chkBox[i].setChecked(true);
				chkBox[i].setEnabled(true);
			}
			// Every box starts checked and enabled except the seventh, the call-log step, which
			// the user has to opt into.
			chkBox[6].setChecked(false);
			
			String[] comments = context.getResources().getStringArray(R.array.romcl_comments);
			((TextView)layoutPub.findViewById(R.id.descText01)).setText(comments[0]);
			((TextView)layoutPub.findViewById(R.id.descText02)).setText(comments[1]);
			((TextView)layoutPub.findViewById(R.id.descText03)).setText(comments[2]);
			((TextView)layoutPub.findViewById(R.id.descText04)).setText(comments[3]);
			((TextView)layoutPub.findViewById(R.id.descText05)).setText(comments[4]);
			((TextView)layoutPub.findViewById(R.id.descText06)).setText(comments[5]);
			((TextView)layoutPub.findViewById(R.id.descText07)).setText(comments[6]);
			
			builder = new AlertDialog.Builder(context);
			builder.setView(layoutPub);
			this_dialog = builder.create();
			this_dialog.setTitle(context.getString(R.string.romcl_tit_00));
			this_dialog.setButton(context.getString(R.string.romcl_btn_01), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int cnt = 0;
					// The loop stops at the first checked box, so cnt ends as 0 or 1 and only
					// tells whether any step was chosen.
					for (int i=0; i<chkBox.length; i++) {
						if (chkBox[i].isChecked()) {
							cnt++;
							break;
						}
					}
					// With nothing checked an alert appears instead; its OK reopens this dialog,
					// which the button click has already dismissed.
					if (cnt > 0) {
						(new WorkingAsyncTask()).execute(0);
					} else
						showAlert(R.string.romcl_msg_03);
				}
			});
			this_dialog.setButton2(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			this_dialog.show();
		} catch (Exception e) {
			// Any failure while building the dialog, such as a missing view or resource entry, is
			// printed and shown through Main.OCOM.
			e.printStackTrace();
			Main.OCOM.showAlert(e.toString());
		}
	}
	
	/**
	 * Runs the checked steps off the UI thread; outcomes are kept in the fields below, which
	 * onPostExecute and onCancelled read instead of the returned Integer.
	 */
	class WorkingAsyncTask extends AsyncTask<Integer, Integer, Integer> {
	    
		protected ProgressDialog progressDialog;
		
		/**
		 * resultFlag holds one of the codes below; resultString holds the error text, or null
		 * after a run with no exception.
		 */
		protected int resultFlag = 0;
		protected String resultString = "";
	    protected int resultNotCompleted = 0;
	    protected int resultCompleted = 1;
	    protected int resultError = 2;
	    protected int resultCancel = 3;
	    protected int resultProcessing = -1;
	    
	    /**
	     * Read when the task object is created, so openDialog must have set maxCnt before the task
	     * is built.
	     */
	    protected int progressMax = maxCnt;
	    protected int progressCnt = 0;
	    
	    @Override
	    protected void onPreExecute() {
	        resultFlag = resultNotCompleted;
	        progressDialog = new ProgressDialog(context);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setMessage(context.getString(R.string.romcl_msg_01));
	        progressDialog.setMax(progressMax);
	        // Not cancelable, so the spinner stays until onPostExecute or onCancelled dismisses
	        // it.
	        progressDialog.setCancelable(false);
	        progressDialog.setProgress(0);
	        progressDialog.show();
	    }

	    @Override
	    protected Integer doInBackground(Integer... params) {
	        resultFlag = resultProcessing;
	        try {
	        	// CleanMainProcess returns null on success or the exception text on failure, so
	        	// null maps to completed and anything else to error.
	        	resultString = this.CleanMainProcess();
	        	if (resultString == null)
	        		resultFlag = resultCompleted;
	        	else
	        		resultFlag = resultError;
	            Thread.sleep(50);
	        } catch (InterruptedException e) {
	        	resultFlag = resultError;
	        	resultString = e.toString();
	            e.printStackTrace();
	        } catch (Exception e) {
	        	resultFlag = resultError;
	        	resultString = e.toString();
	        	e.printStackTrace();
	        }
	        // The returned flag reaches onPostExecute, which ignores it and reads resultFlag
	        // directly.
	        return resultFlag;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        // progressCnt is incremented before each publish, so progressCnt - 1 indexes the step
	        // just started; the message names that step only when its box is checked.
	        progressDialog.setProgress(progress[0]);
	        if (chkBox[progressCnt - 1].isChecked())
	        	progressDialog.setMessage(titles[progressCnt - 1] + " " + context.getString(R.string.romcl_btn_02));
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	        progressDialog.dismiss();
	        this.ListTaskCompleteProgress();
	    }
	    
	    @Override
	    protected void onCancelled() {
	        progressDialog.dismiss();
	        resultFlag = resultCancel;
	        this.ListTaskCompleteProgress();
	    }
	    
	    /**
	     * Completed leads to a reboot prompt; cancel and error show alerts; any other flag value
	     * shows resultString, or a fixed failure text when it is null.
	     */
	    protected void ListTaskCompleteProgress() {
	        try {
	            if (resultFlag == resultCancel) {
	                Main.OCOM.showAlert(context.getString(R.string.cancel));
	            } else if (resultFlag == resultError) {
	            	Main.OCOM.showAlert(resultString);
	            } else if (resultFlag == resultCompleted) {
	                Main.OCOM.goRebootConfirm("reboot", context.getString(R.string.romcl_msg_02));
	            } else {
	            	if (resultString!= null) {
	            		Main.OCOM.showAlert(resultString);
	            	} else {
	            		Main.OCOM.showAlert("work failed.");
	            	}
	            }
	        }
	        catch (Exception e) { e.printStackTrace(); }
	    }

		/**
		 * Runs the seven steps in checkbox order, publishing before each and pausing 250 ms after
		 * it whether it ran or was skipped; the first exception stops the remaining steps and
		 * becomes the returned text.
		 */
		protected String CleanMainProcess() {
		    String rString;
			try {
				// progressMax * n / progressMax equals n, so with seven steps the published values
				// are 1 through 7.
				publishProgress(progressMax * ++progressCnt / progressMax);
				if (chkBox[0].isChecked())
					this.SystemCacheClear();
				Thread.sleep(250);
				
				publishProgress(progressMax * ++progressCnt / progressMax);
				if (chkBox[1].isChecked())
					this.TemporaryFilesClear();
				Thread.sleep(250);
				
				publishProgress(progressMax * ++progressCnt / progressMax);
				// Flag 0 targets the internal app data tree, flag 1 the external storage
				// Android/data tree.
				if (chkBox[2].isChecked())
					this.AppsCacheClear(0);
				Thread.sleep(250);
				
				publishProgress(progressMax * ++progressCnt / progressMax);
				if (chkBox[3].isChecked())
					this.AppsCacheClear(1);
				Thread.sleep(250);
				
				publishProgress(progressMax * ++progressCnt / progressMax);
				if (chkBox[4].isChecked())
					this.RemnantsClear();
				Thread.sleep(250);
				
				publishProgress(progressMax * ++progressCnt / progressMax);
				if (chkBox[5].isChecked())
					this.ClipboardClear();
				Thread.sleep(250);
				
				publishProgress(progressMax * ++progressCnt / progressMax);
				if (chkBox[6].isChecked())
					this.CallLogsClear();
				Thread.sleep(250);
				
				rString = null;
			} catch (Exception e) {
				e.printStackTrace();
				rString = e.toString();
			}
			
			return rString;
		}
		
	    protected void CallLogsClear() throws Exception {
	        try {
	        	// An empty selection with no arguments is passed; the returned row count is only
	        	// logged, and exceptions propagate to CleanMainProcess.
	        	int dcnt = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "", null);
	        	Log.d("Androimizer", "Delete call logs count = " + dcnt);
	        } catch (Exception e) { throw e; }
	    }
		
		protected void ClipboardClear() throws Exception {
			Process p = null;
			DataOutputStream os = null;
			try {
				p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				os.write((Common.BusyBoxFilePath + " rm -Rf " + Common.DataRootPath + "/clipboard/*\n").getBytes("UTF-8"));
				os.write((Common.BusyBoxFilePath + " rm -Rf " + Common.SDCardRootPath + "/clipboard/*\n").getBytes("UTF-8"));
				os.writeBytes("sync\n");
				os.flush();
				// Closing the input after sync gives the root shell end of input, so it can exit
				// once the queued commands finish.
				os.close();
				
				Main.OCOM.processWaitFor(p);
			} catch (Exception e) {
				throw e;
			}
			finally {
			    // The stream may already be closed here; cleanup errors are swallowed so they
			    // cannot replace an exception being rethrown.
			    try {
			        if (p != null)
			            p.destroy();
			        if (os != null)
			        	os.close();
			    } catch (Exception e) { }
			}
		}
		
		protected void SystemCacheClear() throws Exception {
			Process p = null;
			DataOutputStream os = null;
			try {
				p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				// Empties the cache root while keeping the directory itself.
				os.write((Common.BusyBoxFilePath + " rm -Rf " + Common.CacheRootPath + "/*\n").getBytes("UTF-8"));
				os.writeBytes("sync\n");
				os.flush();
				os.close();
				
				Main.OCOM.processWaitFor(p);
			} catch (Exception e) {
				throw e;
			}
			finally {
			    try {
			        if (p != null)
			            p.destroy();
			        if (os != null)
			        	os.close();
			    } catch (Exception e) { }
			}
		}
		
		protected void TemporaryFilesClear() throws Exception {
			Process p = null;
			DataOutputStream os = null;
			try {
				String tmpDir1 = Environment.getDataDirectory().getAbsolutePath() + "/local/tmp";
				String tmpDir2 = "/tmp";
				p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				// Both temp directories keep their folders; only their contents are removed.
				os.write((Common.BusyBoxFilePath + " rm -Rf " + tmpDir1 + "/*\n").getBytes("UTF-8"));
				os.write((Common.BusyBoxFilePath + " rm -Rf " + tmpDir2 + "/*\n").getBytes("UTF-8"));
				os.writeBytes("sync\n");
				os.flush();
				os.close();
				
				Main.OCOM.processWaitFor(p);
			} catch (Exception e) {
				throw e;
			}
			finally {
			    try {
			        if (p != null)
			            p.destroy();
			        if (os != null)
			        	os.close();
			    } catch (Exception e) { }
			}
		}
		
		protected void AppsCacheClear(int flag) throws Exception {
			String tarPath;
			Process p = null;
			DataOutputStream os = null;
			if (flag == 0)
				tarPath = Common.DataDataPath;
			else
				tarPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
						"/Android/data";
			
			try {
				p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				String pkgName;
				PackageManager pm = context.getPackageManager();
				// One rm line per installed app is queued to the same root shell, skipping null
				// entries and this app's own package, compared case-insensitively.
				List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
				for (int i=0; i<appList.size(); i++) {
					ApplicationInfo app = appList.get(i);
					if (app != null) {
						pkgName = app.packageName;
						if (!pkgName.equalsIgnoreCase(Common.PkgName))
							os.write((Common.BusyBoxFilePath + " rm -Rf " + tarPath + "/" + pkgName + "/cache/*\n").getBytes("UTF-8"));
					}
				}
				os.writeBytes("sync\n");
				os.flush();
				os.close();
				
				Main.OCOM.processWaitFor(p);
			} catch (Exception e) {
				throw e;
			}
			finally {
			    try {
			        if (p != null)
			            p.destroy();
			        if (os != null)
			        	os.close();
			    } catch (Exception e) { }
			}
		}
		
		protected void RemnantsClear() throws Exception {
			Process p = null;
			DataOutputStream os = null;
			try {
				p = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(p.getOutputStream());
				
				// /data is remounted read-write before any of the dalvik-cache or data removals
				// queued below.
				os.write((Common.BusyBoxFilePath + " mount -o remount,rw /data\n").getBytes("UTF-8"));
				// Each directory gets its own index so its script and log files have distinct
				// names; a directory with no listing adds nothing.
				this.DalvikCacheCleaning(os, Common.DataRootPath + "/dalvik-cache", 1);
				this.DalvikCacheCleaning(os, Common.CacheRootPath + "/dalvik-cache", 2);
				this.DalvikCacheCleaning(os, Common.SDCardRootPath + "/dalvik-cache", 4);
				this.DalvikCacheCleaning(os, "/sd-ext/dalvik-cache", 3);
				this.DataCleaning(os);
				
				os.writeBytes("sync\n");
				os.flush();
				os.close();
				
				Main.OCOM.processWaitFor(p);
			} catch (Exception e) {
				throw e;
			}
			finally {
			    try {
			        if (p != null)
			            p.destroy();
			        if (os != null)
			        	os.close();
			    } catch (Exception e) { }
			}
		}
		
		// Builds and runs a script that removes dalvik-cache entries whose source file no longer exists
		protected void DalvikCacheCleaning(DataOutputStream os, String tarDir, int idx) throws Exception {
			try {
				// Script and log live under Common.TmpRootPath; both are removed first so
				// leftovers from an earlier run are not appended to.
				String scrptFile = Common.TmpRootPath + "/surun_" + idx + ".sh";
				String logFile = Common.TmpRootPath + "/surun_" + idx + ".log";
				String[] fileList;
				String readBuff;
				os.write((Common.BusyBoxFilePath + " rm -f " + scrptFile + "\n").getBytes("UTF-8"));
				os.write((Common.BusyBoxFilePath + " rm -f " + logFile + "\n").getBytes("UTF-8"));
				
				// The listing is taken through Main.OCOM in a separate process, not the root
				// shell; if "ls -1p" gives nothing, plain "ls" is tried.
				readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls -1p " + tarDir);
				if (readBuff == null || readBuff.trim().equals(""))
					readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls " + tarDir);
				fileList = null;
				if (readBuff != null)
					fileList = readBuff.split("\n");
				
				// A missing or blank listing returns before any script is written, leaving only
				// the two rm lines queued.
				if (readBuff == null || readBuff.trim().equals(""))
					return;
				
				if (fileList != null) {
					os.write((Common.BusyBoxFilePath + " echo \"#!/system/bin/sh\" > " + scrptFile + "\n").getBytes("UTF-8"));
					for (int i=0; i<fileList.length; i++) {
						if (fileList[i].trim().equals(""))
							continue;
						
						// Only names containing '@' are treated as cache entries.
						if (fileList[i].indexOf("@") < 0)
							continue;
						
						readBuff = ("/" + fileList[i].replaceAll("@classes.dex", "").replaceAll("@", "/"));
						// Each entry becomes an if-block that removes the cached file and logs its
						// name only when that source file is missing.
						readBuff = "if [ ! -f " + shellQuote(readBuff) + " ]; then";
						readBuff += "\n\t" + (Common.BusyBoxFilePath + " rm -f " + shellQuote(tarDir + "/" + fileList[i]));
						readBuff += "\n\t" + (Common.BusyBoxFilePath + " echo " + shellQuote(fileList[i]) + " removed. >> " + logFile);
						readBuff += "\nfi;";
						
						os.write((Common.BusyBoxFilePath + " echo \"\" >> " + scrptFile + "\n").getBytes("UTF-8"));
						// The block is quoted once more so echo appends it to the script verbatim,
						// keeping the inner quotes for when the script runs.
						os.write((Common.BusyBoxFilePath + " echo " + shellQuote(readBuff) + " >> " + scrptFile + "\n").getBytes("UTF-8"));
					}
					os.write((Common.BusyBoxFilePath + " echo \"\" >> " + scrptFile + "\n").getBytes("UTF-8"));
					os.write((Common.BusyBoxFilePath + " chmod 777 " + scrptFile + "\n").getBytes("UTF-8"));
					// The script is made executable, run by /system/bin/sh inside the root shell,
					// then deleted; the log file is kept.
					os.writeBytes("/system/bin/sh " + scrptFile + " \n");
					os.write((Common.BusyBoxFilePath + " rm -f " + scrptFile + "\n").getBytes("UTF-8"));
				}
			} catch (Exception e) { throw e; }
		}
		
		/**
		 * Removes data folders of packages that PackageManager does not know, scanning internal
		 * app data first and then the SD card's Android/data; a hit in either scan removes both
		 * folders and appends a line to surun_data.log.
		 */
		protected void DataCleaning(DataOutputStream os) throws Exception {
			try {
				PackageManager pm = context.getPackageManager();
				String tarDir = Common.DataDataPath;
				String tarSDDir = Common.SDCardRootPath + "/Android/data";
				String logFile = Common.TmpRootPath + "/surun_data.log";
				String[] fileList;
				String pkgName, readBuff;
				os.write((Common.BusyBoxFilePath + " rm -f " + logFile + "\n").getBytes("UTF-8"));
				
				// The ls flags -1p, -1F and -F are tried in turn until one gives output; each
				// marks directories with a trailing slash.
				readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls -1p " + tarDir);
				if (readBuff == null || readBuff.trim().equals(""))
					readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls -1F " + tarDir);
				if (readBuff == null || readBuff.trim().equals(""))
					readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls -F " + tarDir);
				fileList = null;
				if (readBuff != null)
					fileList = readBuff.split("\n");
				
				if (readBuff != null && !readBuff.trim().equals("") && fileList != null) {
					for (int i=0; i<fileList.length; i++) {
						if (fileList[i].trim().equals(""))
							continue;
						
						// Entries without a slash are plain files, not package folders, and are
						// skipped.
						if (fileList[i].indexOf("/") < 0)
							continue;
						
						// For example "com.example/" becomes the package name "com.example".
						pkgName = fileList[i].replaceAll("/", "");
						if (!isInstalledPKG(pm, pkgName)) {
							os.write((Common.BusyBoxFilePath + " rm -Rf " + shellQuote(tarDir + "/" + pkgName) + "\n").getBytes("UTF-8"));
							os.write((Common.BusyBoxFilePath + " rm -Rf " + shellQuote(tarSDDir + "/" + pkgName) + "\n").getBytes("UTF-8"));
							os.write((Common.BusyBoxFilePath + " echo data: " + shellQuote(pkgName) + " removed. >> " + logFile + "\n").getBytes("UTF-8"));
						}
					}
				}
				
				readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls -1p " + tarSDDir);
				if (readBuff == null || readBuff.trim().equals(""))
					readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls -1F " + tarSDDir);
				if (readBuff == null || readBuff.trim().equals(""))
					readBuff = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " ls -F " + tarSDDir);
				fileList = null;
				if (readBuff != null)
					fileList = readBuff.split("\n");
				
				if (readBuff == null || readBuff.trim().equals(""))
					return;
				
				if (fileList != null) {
					for (int i=0; i<fileList.length; i++) {
						if (fileList[i].trim().equals(""))
							continue;
						
						if (fileList[i].indexOf("/") < 0)
							continue;
						
						pkgName = fileList[i].replaceAll("/", "");
						if (!isInstalledPKG(pm, pkgName)) {
							os.write((Common.BusyBoxFilePath + " rm -Rf " + shellQuote(tarSDDir + "/" + pkgName) + "\n").getBytes("UTF-8"));
							os.write((Common.BusyBoxFilePath + " rm -Rf " + shellQuote(tarDir + "/" + pkgName) + "\n").getBytes("UTF-8"));
							os.write((Common.BusyBoxFilePath + " echo sdcard: " + shellQuote(pkgName) + " removed. >> " + logFile + "\n").getBytes("UTF-8"));
						}
					}
				}
			} catch (Exception e) { throw e; }
		}
		
		/**
		 * Wraps s in single quotes and turns each inner quote into '\'' so the shell reads it
		 * literally; it's becomes 'it'\''s'.
		 */
		private String shellQuote(String s) {
			return "'" + s.replace("'", "'\\''") + "'";
		}
		
		/**
		 * Any name getPackageInfo resolves counts as installed; with GET_UNINSTALLED_PACKAGES,
		 * packages removed with their data kept also count, so their folders survive, and only
		 * NameNotFoundException means absent.
		 */
		protected boolean isInstalledPKG(PackageManager pm, String packageName) {
			boolean isInstalled = false;
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				isInstalled = true;
			} catch (PackageManager.NameNotFoundException nnfe) {
				isInstalled = false;
			}
			
			return isInstalled;
		}
	}
	
	private void showAlert(int resid) {
		showAlert(R.string.noti, resid);
	}
	
	private void showAlert(String msg) {
		showAlert(context.getString(R.string.noti), msg);
	}
	
	private void showAlert(int titid, int resid) {
		showAlert(context.getString(titid), context.getString(resid));
	}
	
	/**
	 * Built on this_dialog's context, so openDialog must have created it; OK reopens the main
	 * dialog that the button click closed.
	 */
	private void showAlert(String tit, String msg) {
		new AlertDialog.Builder(this_dialog.getContext())
			.setTitle(tit).setMessage(msg)
			.setPositiveButton(context.getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					this_dialog.show();
				}
			})
			.show();
	}
}
