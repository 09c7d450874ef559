/*
 * Lists system apps in two tabs and lets the user remove checked ones from the system root or
 * restore checked ones from the SD card backup folder. The first tab shows apk files found under
 * the system root's app and priv-app folders. The second tab shows backups whose system copy no
 * longer exists. onCreate starts ProcessAsyncTask in list mode, and its onPostExecute calls
 * completeProgress, which builds the adapters and buttons. An action button collects the checked
 * rows of the current tab, shows a size summary and then a confirmation; confirming reruns the
 * task in processing mode, which hands the collected lists to Main.OSYS.SystemAppManagements and,
 * on success, calls Main.OCOM.directReboot.
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Tab index 0 is the installed list and index 1 the backup list; every method picks its adapter,
 * paths, messages and operation from mTabHost.getCurrentTab(), so the tab in view when a dialog is
 * confirmed decides what runs.
 */
public class SystemAppsManager  extends TabActivity {
	private Context context = this;
    private TabHost mTabHost = null;
    /**
     * Folder names under both the system root and the backup root; a row stores one of them as its
     * location, and later paths are rebuilt from it.
     */
    private static final String SysAppLoc_APP = "app";
    private static final String SysAppLoc_PRIV = "priv-app";
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * completeProgress once the task has finished.
     */
    private int resultFlag = 0;
    /**
     * Status codes for resultFlag; only resultCompleted leads to loading the lists or rebooting,
     * while every other final value ends in an alert.
     */
    private static int resultNotCompleted = 0;
    private static int resultCompleted = 1;
    private static int resultError = 2;
    private static int resultCancel = 3;
    private static int resultProcessing = -1;
    /**
     * Selects what ProcessAsyncTask does: BackgrundJobList loads both lists, and BackgrundJobProc
     * runs the remove or restore.
     */
    private static int BackgrundJobList = 0;
    private static int BackgrundJobProc = 1;
    /**
     * A null value from a background job counts as success; a non-null value is treated as failure
     * text.
     */
    private String resultString="";
    /**
     * The three Target lists are parallel: index i in each refers to the same checked row.
     * SystemAppManagerAction fills them, and the processing job reads them.
     */
    private StringBuffer TargetAppsBuff = null;
    private ArrayList<String> TargetApps = null;
    private ArrayList<String> TargetPkgs = null;
    private ArrayList<String> TargetLoc = null;
    /**
     * onCreate calls equalsIgnoreCase on this value, so the launching intent must carry the mode
     * extra; "Expert" switches both lists from the fixed resource list to file listings.
     */
    private String CurrentMode="";
    private int BackgrundJob = BackgrundJobList;

    /**
     * State for the installed tab: the raw name list, the rows, the list view and its adapter.
     */
    private ArrayList<String> fileList1;
    private ArrayList<ListItem> listItem1;
    private ListView ListBox1;
    AppListAdapter mAdapter1;

    /**
     * State for the backup tab, laid out the same way as the installed tab.
     */
    private ArrayList<String> fileList2;
    private ArrayList<ListItem> listItem2;
    private ListView ListBox2;
    AppListAdapter mAdapter2;

	/**
	 * Orders rows by Name, the file or folder name, using the locale's Collator rather than plain
	 * code-point order; it is used on both lists after loading.
	 */
	private static final Comparator<ListItem> listComparator =
		new Comparator<ListItem>() {
			private final Collator collator = Collator.getInstance();
			public int compare(ListItem object1, ListItem object2) {
				return collator.compare(object1.Name, object2.Name);
			}
		};
    /**
     * A tap flips the row's own chkVal flag; that flag, not the ListView's choice state, decides
     * what SystemAppManagerAction collects.
     */
    AdapterView.OnItemClickListener ListBox1OnItemClickListener =
        new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView parent, View view, int position, long id) {
    			ListItem mai = mAdapter1.arSrc.get(position);
				mai.chkVal = !(mai.chkVal);
    			mAdapter1.arSrc.set(position, mai);
				mAdapter1.notifyDataSetChanged();
    		}
        };
    AdapterView.OnItemClickListener ListBox2OnItemClickListener =
        new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView parent, View view, int position, long id) {
    			ListItem mai = mAdapter2.arSrc.get(position);
				mai.chkVal = !(mai.chkVal);
    			mAdapter2.arSrc.set(position, mai);
				mAdapter2.notifyDataSetChanged();
    		}
        };
    /**
     * Totals in KB, kept in fields so the confirm button's callback can pass them on to
     * SystemAppManagerConfirm.
     */
    private long SystemAppsSize = 0;
    private long SystemAppMaxSize = 0;

    ProgressDialog progressDialog;
    
    /**
     * Builds both tabs, then starts the list-loading job; the lists and buttons are wired only
     * after that job completes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systemappmain);

        CurrentMode = getIntent().getStringExtra("mode");
        
        setTitle(getString(R.string.app_name_sysapp));

        // TabHost
        mTabHost = getTabHost();

        TabHost.TabSpec spec1 = mTabHost.newTabSpec("tab1");
        // Each tab's indicator gets a label and an icon, and its content is a view already present
        // in the layout.
        spec1.setIndicator(getString(R.string.sysapp_title_02)).setContent(R.id.saview1).setIndicator(getString(R.string.sysapp_title_02), getResources().getDrawable(R.drawable.icon03));
        mTabHost.addTab(spec1);

        TabHost.TabSpec spec2 = mTabHost.newTabSpec("tab2");
        spec2.setIndicator(getString(R.string.sysapp_title_03)).setContent(R.id.saview2).setIndicator(getString(R.string.sysapp_title_03), getResources().getDrawable(R.drawable.icon03));
        mTabHost.addTab(spec2);

        mTabHost.setCurrentTab(0);
        if (CurrentMode.equalsIgnoreCase("Expert")) {
            mTabHost.setBackgroundResource(R.drawable.background01);
        } else {
            mTabHost.setBackgroundResource(R.drawable.background01);
        }
        
        // BackgrundJob must be set before execute, because onPreExecute and doInBackground both
        // read it to pick their message and work.
        BackgrundJob = BackgrundJobList;
		new ProcessAsyncTask().execute(100);

    }

    /**
     * Sets every row of one adapter to the same checked state and refreshes once at the end; an
     * empty adapter only triggers the refresh.
     */
    private void checkAll(AppListAdapter mAdapter, boolean flag) {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ListItem mai = mAdapter.arSrc.get(i);
			mai.chkVal = flag;
			mAdapter.arSrc.set(i, mai);
		}
		mAdapter.notifyDataSetChanged();
    }
    
    /**
     * A simple dialog with one OK button, used for every notice and error message in this
     * activity.
     */
    private void showAlert(String msg) {
        new AlertDialog.Builder(this)
        .setTitle("Notification")
        .setMessage(msg)
        .setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
        .show();
    }
    
    /**
     * Collects the checked rows of the visible tab into the Target lists, sums their file sizes
     * and asks for confirmation; nothing is removed or restored here.
     */
    private void SystemAppManagerAction() {

    	boolean isBlank = false;
    	    	
        // The lists are recreated on every call, so rows checked during an earlier attempt do not
        // carry over.
        TargetAppsBuff = new StringBuffer();
        TargetApps = new ArrayList<String>();
        TargetPkgs = new ArrayList<String>();
        TargetLoc = new ArrayList<String>();

        AppListAdapter mAdapter;
        if (mTabHost.getCurrentTab() == 0) {
        	mAdapter = mAdapter1;
        } else {
        	mAdapter = mAdapter2;
        }
        
    	String tmpName = "";
    	// Example: rows A (checked), B and C (checked) give TargetApps [A, C] and the buffer text
    	// "A\nC\n", with package and location taken from the same rows.
    	for (int i = 0; i < mAdapter.getCount(); i++) {
    		if (mAdapter.arSrc.get(i).chkVal) {
    			tmpName = mAdapter.arSrc.get(i).Name;
                TargetAppsBuff.append(tmpName + "\n");
                TargetApps.add(tmpName);
                TargetPkgs.add(mAdapter.arSrc.get(i).pkgname);
                TargetLoc.add(mAdapter.arSrc.get(i).pkgloc);
	            }
	        }

        if (isBlank){
	            if (isBlank) showAlert(getString(R.string.sysapp_message_88).replaceAll("FILENAME", tmpName));
	            else showAlert(getString(R.string.sysapp_message_89).replaceAll("FILENAME", tmpName));
        } else {
        	// If no row is checked, the user sees message 81 and no confirmation dialog is shown.
        	if (TargetApps.size() < 1) {
                showAlert(getString(R.string.sysapp_message_81));
        	} else {

        		// The totals are reset before summing, because the fields keep the values of the
        		// previous call.
        		SystemAppsSize = 0;
        		SystemAppMaxSize = 0;
        		String title;
                String msg;
                if (mTabHost.getCurrentTab() == 0) {
        			// On the installed tab the sizes are read from the system copies.
        			String SysAppPath = Common.SystemRootPath + "/";

                    for (int i = 0; i < TargetApps.size(); i++) {
            			File afile = null;
        	        	// On SDK 21 and later each Expert row is a directory holding <name>/<name>.apk.
        	        	// Earlier, and for the fixed list, the row name is the file itself under app or
        	        	// priv-app.
        	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CurrentMode.equalsIgnoreCase("Expert")) {
        	        		afile = new File(SysAppPath + "/" + TargetLoc.get(i).toString() + "/" + TargetApps.get(i).toString() + "/" + TargetApps.get(i).toString() + ".apk");
        	        	} else {
        	        		afile = new File(SysAppPath + "/" + TargetLoc.get(i).toString() + "/" + TargetApps.get(i).toString());
        	        	}
                    	// The size is rounded down to whole KB. A path that does not exist has
                    	// length 0, so it adds nothing to the total.
                    	long fsize = afile.length() / 1024;
                    	SystemAppsSize += fsize;
                    	if (fsize > SystemAppMaxSize) SystemAppMaxSize = fsize;
                    }

                    String appSize;
                    // Example: a total of 2560 KB shows as "2.5MB", and 900 KB shows as "900KB".
                    // The test is strictly greater than 1024, so exactly 1024 KB shows as
                    // "1024KB".
                    if (SystemAppsSize > 1024) {
                        double appSizeMB = SystemAppsSize/1024.0;
                        appSize = new DecimalFormat("#.##").format(appSizeMB).toString() + "MB";
                    } else {
                        appSize = new DecimalFormat("#.##").format(SystemAppsSize).toString() + "KB";
                    }
                    title = getString(R.string.sysapp_title_02);
	                // The literal "(FILELIST)" in the message resource is replaced by the selected
	                // names plus the total line.
	                msg = getString(R.string.sysapp_message_01).replaceAll("\\(FILELIST\\)", TargetAppsBuff.toString() + "(Total " + appSize + ")\n");
                } else {
        			// On the backup tab the same sizes are read from the copies under the SD card
        			// backup folder.
        			String sdBackPath = Common.SDCardRootPath + getString(R.string.system_apps_backup_path);

                    for (int i = 0; i < TargetApps.size(); i++) {
                    	File afile = null;
        	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CurrentMode.equalsIgnoreCase("Expert")) {
        	        		afile = new File(sdBackPath + "/" + TargetLoc.get(i).toString() + "/" + TargetApps.get(i).toString() + "/" + TargetApps.get(i).toString() + ".apk");
        	        	} else {
        	        		afile = new File(sdBackPath + "/" + TargetLoc.get(i).toString() + "/" + TargetApps.get(i).toString());
        	        	}
                    	long fsize = afile.length() / 1024;
                    	SystemAppsSize += fsize;
                    	if (fsize > SystemAppMaxSize) SystemAppMaxSize = fsize; 
                    }

                    String appSize;
                    if (SystemAppsSize > 1024) {
                        double appSizeMB = SystemAppsSize/1024.0;
                        appSize = new DecimalFormat("#.##").format(appSizeMB).toString() + "MB";
                    } else {
                        appSize = new DecimalFormat("#.##").format(SystemAppsSize).toString() + "KB";
                    }
                    title = getString(R.string.sysapp_title_03);
	                msg = getString(R.string.sysapp_message_02).replaceAll("\\(FILELIST\\)", TargetAppsBuff.toString() + "(Total " + appSize + ")\n");
                }
                
                // The OK button checks the SD card first, and only then goes on to the second
                // confirmation with the totals.
                new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                        		if (Main.OCOM.CheckSD()) {
                        			SystemAppManagerConfirm(SystemAppsSize, SystemAppMaxSize);
                        		} else {
                        			showAlert(getString(R.string.sdcardnotready));
                        		}
                            }})
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               /* User clicked cancel */
                            	dialog.dismiss();
                            }})
                .show();
            }
        }

    }

    /**
     * Second confirmation. For restore, it first checks that /system has room. For remove, no
     * space check is made.
     */
    private void SystemAppManagerConfirm(long appTotSize, long appMaxSize) {
        String title;
        String msg;
        boolean restoreFlag =  true;

        if (mTabHost.getCurrentTab() == 0) {
		    title = getString(R.string.sysapp_title_02);
            msg = getString(R.string.sysapp_message_03);
        } else {
        	long currSysFree = 0;
        	try {
        		currSysFree = Main.OCOM.getDiskFree("/system");
        		// Restore needs free space of at least the total plus the largest file. Example:
        		// total 5000, largest 3000 and free 7000 gives 7000 < 8000, so the restore is
        		// blocked with message 83. If getDiskFree throws, restoreFlag stays true and the
        		// restore goes ahead.
        		if(currSysFree < appTotSize + appMaxSize) restoreFlag = false;
        	} catch(Exception e) {}
		    title = getString(R.string.sysapp_title_03);
            msg = getString(R.string.sysapp_message_04);
        }

        if (!restoreFlag) {
            showAlert(getString(R.string.sysapp_message_83));
        } else {

        new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// Switching BackgrundJob before execute makes the same task class run the
                	// remove or restore instead of the listing; the current tab then picks which
                	// one.
                	if (Main.OCOM.CheckSD()) {
                       dialog.dismiss();
                       BackgrundJob = BackgrundJobProc;
           			   new ProcessAsyncTask().execute(100);
               		} else {
            			showAlert(getString(R.string.sdcardnotready));
            		}
                }
            })
            .setNegativeButton(getString(R.string.cancel),
            		new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
               /* User clicked cancel */
            				dialog.dismiss();
            			}})
            			.show();
        }
    }
    
    /**
     * Takes a size in bytes and shows it in K below 1 MB and in MB from 1 MB up. Example: 1536
     * shows "1.5K", and 3145728 shows "3MB".
     */
    private String getFileSizeDisplay(long fsize) {
        double ksize = fsize/1024.0;
        double msize = ksize/1024.0;
        String rString = "";
        try {
            if (msize < 1) {
                rString = new DecimalFormat("#.##").format(ksize).toString() + "K";
            } else {
                rString = new DecimalFormat("#.##").format(msize).toString() + "MB";
            }
        } catch (Exception e) {}
        return rString;
    }

    /**
     * Runs on the background thread and fills listItem1 and listItem2. Every path returns null and
     * any exception is swallowed, so the listing always reports success, even if a list is left
     * partly filled.
     */
    private String loadSystemApps() {
    	// These two arrays are read by index together, so they must have matching lengths and
    	// order; the comments appear only in rows of the fixed backup list.
    	String[] applists = getResources().getStringArray(R.array.system_apps_list);
    	String[] appcomments = getResources().getStringArray(R.array.system_apps_list_comment);
   
    	try {

    		listItem1 = new ArrayList<ListItem>();
    		Drawable appicon = getResources().getDrawable(R.drawable.icon);
    		CharSequence applabel = "";

    		if(CurrentMode.equalsIgnoreCase("Expert")) {
			    // In Expert mode the names come from Main.FCOM.getSystemAppFiles; from SDK 21 on
			    // each name is treated as a folder that holds name.apk.
			    fileList1 = Main.FCOM.getSystemAppFiles(context, Main.OCOM);
                for (int i = 0; i < fileList1.size(); i++) {
					File sfile1 = null;
					File sfile2 = null;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		                sfile1 = new File(Common.SystemRootPath + "/" + SysAppLoc_APP + "/" + fileList1.get(i).toString() + "/" + fileList1.get(i).toString() + ".apk");   	
		                sfile2 = new File(Common.SystemRootPath + "/" + SysAppLoc_PRIV + "/" + fileList1.get(i).toString() + "/" + fileList1.get(i).toString() + ".apk");   	
					} else {
		                sfile1 = new File(Common.SystemRootPath + "/" + SysAppLoc_APP + "/" + fileList1.get(i).toString());   	
		                sfile2 = new File(Common.SystemRootPath + "/" + SysAppLoc_PRIV + "/" + fileList1.get(i).toString());   	
					}

					// A name present in both folders is listed once, with app taking precedence
					// over priv-app; a name found in neither is dropped.
					if(sfile1.exists() || sfile2.exists()) {
						File sfile;
						String currSysAppLoc; 
						if(sfile1.exists()) {
							sfile = sfile1; currSysAppLoc = SysAppLoc_APP;
						} else {
							sfile = sfile2; currSysAppLoc = SysAppLoc_PRIV;
						}
							
						String pkgName = "";
                        appicon = getResources().getDrawable(R.drawable.icon);
                        applabel = "";
						// Only apk paths are parsed. Before SDK 21 a listed name may be another
						// file, which then keeps the default icon, an empty label and an empty
						// package name.
						if(sfile.getPath().endsWith(".apk")) {
	                        pkgName = "";
	                        PackageInfo pi = getPackageManager().getPackageArchiveInfo(sfile.getAbsolutePath(),PackageManager.GET_ACTIVITIES);
	                        if (pi != null) {
	                            final ApplicationInfo appInfo = pi.applicationInfo;
	                            // The archive is not installed, so sourceDir and publicSourceDir
	                            // are pointed at it so that loadIcon and loadLabel can read its
	                            // resources.
	                            appInfo.sourceDir = sfile.getAbsolutePath();
	                            appInfo.publicSourceDir= sfile.getAbsolutePath();
	                            appicon = appInfo.loadIcon(getPackageManager());
	                            applabel = appInfo.loadLabel(getPackageManager());
	                            pkgName = appInfo.packageName;
	                        }
	                    } 
						// Each row starts unchecked, and its detail line joins location, label and
						// size with " | ". Example: a 2 MB apk in app labelled Foo shows "app |
						// Foo | 2MB".
						ListItem mi = new ListItem(currSysAppLoc, pkgName, appicon, applabel, fileList1.get(i).toString(), currSysAppLoc + " | " +applabel + " | " + getFileSizeDisplay(sfile.length()), false);
	                    listItem1.add(mi);
	                }
                }
    		} else {
	    		// The fixed list looks only in the app folder, as name plus ".apk"; an .odex file
	    		// next to an existing apk becomes its own row with an empty package name and the
	    		// apk's icon and label.
	    		for (int i=0; i < applists.length; i++) {
					File sfile = new File(Common.SystemRootPath + "/" + SysAppLoc_APP + "/" + applists[i] + ".apk");	
					if (sfile.exists()) {
                        appicon = getResources().getDrawable(R.drawable.icon);
                        applabel = "";
                        String pkgName = "";
                        PackageInfo pi = getPackageManager().getPackageArchiveInfo(sfile.getAbsolutePath(),PackageManager.GET_ACTIVITIES);
                        if (pi != null) {
                            final ApplicationInfo appInfo = pi.applicationInfo;
                            appInfo.sourceDir = sfile.getAbsolutePath();
                            appInfo.publicSourceDir= sfile.getAbsolutePath();
                            appicon = appInfo.loadIcon(getPackageManager());
                            applabel = appInfo.loadLabel(getPackageManager());
                            pkgName = appInfo.packageName;
                        }
	                    ListItem mi = new ListItem(SysAppLoc_APP, pkgName, appicon, applabel, applists[i] + ".apk", SysAppLoc_APP + " | " + applabel + " | " + getFileSizeDisplay(sfile.length()), false);
	                    listItem1.add(mi);
	                    
	                    File sfile1 = new File(Common.SystemRootPath + "/" + SysAppLoc_APP + "/" + applists[i] + ".odex");	
	                    if (sfile1.exists()) {
		                    ListItem mi1 = new ListItem(SysAppLoc_APP, "", appicon, applabel, applists[i] + ".odex", SysAppLoc_APP + " | " + applabel + " | " + getFileSizeDisplay(sfile1.length()), false);
		                    listItem1.add(mi1);
	                    }
	                }
	            }
    		}

    		// Backup tab: the same loading steps, but against the SD card backup folder.
    		listItem2 = new ArrayList<ListItem>();
    		appicon = getResources().getDrawable(R.drawable.icon);
    		applabel = "";
			String sdBackPath = Common.SDCardRootPath + getString(R.string.system_apps_backup_path);

    		if(CurrentMode.equalsIgnoreCase("Expert")) {

    			// Backups under app
			    fileList2 = Main.FCOM.getSDCardAppFiles(context, Main.OCOM, sdBackPath + "/" + SysAppLoc_APP);

                for (int i = 0; i < fileList2.size(); i++) {
                	File sfile = null;
                	File sdfile = null;
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		                sfile = new File(Common.SystemRootPath + "/" + SysAppLoc_APP + "/" + fileList2.get(i).toString() + "/" + fileList2.get(i).toString() + ".apk");	
		                sdfile = new File(sdBackPath + "/" + SysAppLoc_APP + "/" + fileList2.get(i).toString() + "/" + fileList2.get(i).toString() + ".apk");
                	} else {
		                sfile = new File(Common.SystemRootPath + "/" + SysAppLoc_APP + "/" + fileList2.get(i).toString());	
		                sdfile = new File(sdBackPath + "/" + SysAppLoc_APP + "/" + fileList2.get(i).toString());
                	}
                    // A backup is offered only when its system copy is missing, so apps still
                    // present on /system never appear on the restore tab.
                    if (!sfile.exists()) {
                    	String pkgName = "";
                        appicon = getResources().getDrawable(R.drawable.icon);
                        applabel = "";
                    	if(sdfile.getPath().endsWith(".apk")) {
	                        pkgName = "";
	                        PackageInfo pi = getPackageManager().getPackageArchiveInfo(sdfile.getAbsolutePath(),PackageManager.GET_ACTIVITIES);
	                        if (pi != null) {
	                            final ApplicationInfo appInfo = pi.applicationInfo;
	                            appInfo.sourceDir = sdfile.getAbsolutePath();
	                            appInfo.publicSourceDir= sdfile.getAbsolutePath();
	                            appicon = appInfo.loadIcon(getPackageManager());
	                            applabel = appInfo.loadLabel(getPackageManager());
	                            pkgName = appInfo.packageName;
	                        }
                    	} 
	                    ListItem mi = new ListItem(SysAppLoc_APP, pkgName, appicon, applabel, fileList2.get(i).toString(), SysAppLoc_APP + " | " + applabel + " | " + getFileSizeDisplay(sdfile.length()), false);
	                    listItem2.add(mi);
                    }
	            }
                // Backups under priv-app
			    fileList2 = Main.FCOM.getSDCardAppFiles(context, Main.OCOM, sdBackPath + "/" + SysAppLoc_PRIV);

                for (int i = 0; i < fileList2.size(); i++) {
                	File sfile = null;
                	File sdfile = null;
                	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		                sfile = new File(Common.SystemRootPath + "/" + SysAppLoc_PRIV + "/" + fileList2.get(i).toString() + "/" + fileList2.get(i).toString() + ".apk");	
		                sdfile = new File(sdBackPath + "/" + SysAppLoc_PRIV + "/" + fileList2.get(i).toString() + "/" + fileList2.get(i).toString() + ".apk");
                	} else {
		                sfile = new File(Common.SystemRootPath + "/" + SysAppLoc_PRIV + "/" + fileList2.get(i).toString());	
		                sdfile = new File(sdBackPath + "/" + SysAppLoc_PRIV + "/" + fileList2.get(i).toString());
                	}
                    if (!sfile.exists()) {
                    	String pkgName = "";
                        appicon = getResources().getDrawable(R.drawable.icon);
                        applabel = "";
                    	if(sdfile.getPath().endsWith(".apk")) {
	                        pkgName = "";
	                        PackageInfo pi = getPackageManager().getPackageArchiveInfo(sdfile.getAbsolutePath(),PackageManager.GET_ACTIVITIES);
	                        if (pi != null) {
	                            final ApplicationInfo appInfo = pi.applicationInfo;
	                            appInfo.sourceDir = sdfile.getAbsolutePath();
	                            appInfo.publicSourceDir= sdfile.getAbsolutePath();
	                            appicon = appInfo.loadIcon(getPackageManager());
	                            applabel = appInfo.loadLabel(getPackageManager());
	                            pkgName = appInfo.packageName;
	                        }
                    	} 
	                    ListItem mi = new ListItem(SysAppLoc_PRIV, pkgName, appicon, applabel, fileList2.get(i).toString(), SysAppLoc_PRIV + " | " + applabel + " | " + getFileSizeDisplay(sdfile.length()), false);
	                    listItem2.add(mi);
                    }
	            }
                // The Expert branch returns here, so the fixed-list branch below runs only outside
                // Expert mode.
                return null;
	        } else {
	    		for (int i=0; i < applists.length; i++) {
	                File sfile = new File(Common.SystemRootPath + "/app/" + applists[i] + ".apk");	
	                File sdfile = new File(sdBackPath + "/" + SysAppLoc_APP + "/" + applists[i] + ".apk");	
	                
	                // A fixed-list backup needs both conditions: the system copy is missing and
	                // the backup file exists. The row's detail uses the resource comment instead
	                // of the archive label.
	                if (!sfile.exists() && sdfile.exists()) {
                        appicon = getResources().getDrawable(R.drawable.icon);
                        applabel = "";
	                	String pkgName = "";
                        PackageInfo pi = getPackageManager().getPackageArchiveInfo(sdfile.getAbsolutePath(),PackageManager.GET_ACTIVITIES);
                        if (pi != null) {
                            final ApplicationInfo appInfo = pi.applicationInfo;
                            appInfo.sourceDir = sdfile.getAbsolutePath();
                            appInfo.publicSourceDir= sdfile.getAbsolutePath();
                            appicon = appInfo.loadIcon(getPackageManager());
                            applabel = appInfo.loadLabel(getPackageManager());
                            pkgName = appInfo.packageName;
                        }
	                    ListItem mi = new ListItem(SysAppLoc_APP, pkgName, appicon, applabel, applists[i] + ".apk", SysAppLoc_APP + " | " + appcomments[i] + " | " + getFileSizeDisplay(sdfile.length()), false);
	                    listItem2.add(mi);
	                    
	                    File sfile1 = new File(Common.SystemRootPath + "/app/" + applists[i] + ".odex");	
	                    File sdfile1 = new File(sdBackPath + "/" + SysAppLoc_APP + "/" + applists[i] + ".odex");	
	                    // The matching .odex backup is listed only under the same two conditions,
	                    // independent of the apk row's package lookup.
	                    if (!sfile1.exists() && sdfile1.exists()) {
		                    ListItem mi1 = new ListItem(SysAppLoc_APP, "", appicon, applabel, applists[i] + ".odex", SysAppLoc_APP + " | " + appcomments[i] + " | " + getFileSizeDisplay(sdfile1.length()), false);
		                    listItem2.add(mi1);
	                    }
	                }
		       }
	        }
    	} catch (Exception e) {}

        return null;
    }
    
    /**
     * Runs on the UI thread after a successful listing. It binds the adapters, sorts both lists
     * and wires the buttons and the free-space labels.
     */
    private void loadSystemAppsCompleted() {
        mAdapter1 = new AppListAdapter(this, R.layout.systemapplist, listItem1);
        mAdapter2 = new AppListAdapter(this, R.layout.systemapplist, listItem2);

        // A list can be null if loading stopped with an exception before it was created; that tab
        // then gets no adapter or click handler.
        if(listItem1 != null) {
            ListBox1 = (ListView) findViewById(R.id.listView21);
            ListBox1.setAdapter(mAdapter1);

            ListBox1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            ListBox1.setOnItemClickListener(ListBox1OnItemClickListener);
            
            // Sorting happens after setAdapter, and the following notify makes the list view
            // redraw in the sorted order.
            Collections.sort(listItem1, listComparator);
            mAdapter1.notifyDataSetChanged();            
        }

        if(listItem2 != null) {
            ListBox2 = (ListView) findViewById(R.id.listView22);
            ListBox2.setAdapter(mAdapter2);

            ListBox2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            ListBox2.setOnItemClickListener(ListBox2OnItemClickListener);

            Collections.sort(listItem2, listComparator);
            mAdapter2.notifyDataSetChanged();            
        }

        // Each tab has three buttons: check all, uncheck all, and run the action. Both action
        // buttons call the same method, which picks its adapter from the current tab.
        Button btn11 = (Button) findViewById(R.id.btn11);
        btn11.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	checkAll(mAdapter1, true);
            }
        });
        Button btn12 = (Button) findViewById(R.id.btn12);
        btn12.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	checkAll(mAdapter1, false);
            }
        });
        Button btn13 = (Button) findViewById(R.id.btn13);
        btn13.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	SystemAppManagerAction();
            }
        });

        Button btn21 = (Button) findViewById(R.id.btn21);
        btn21.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	checkAll(mAdapter2, true);
            }
        });
        Button btn22 = (Button) findViewById(R.id.btn22);
        btn22.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	checkAll(mAdapter2, false);
            }
        });
        Button btn23 = (Button) findViewById(R.id.btn23);
        btn23.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	SystemAppManagerAction();
            }
        });

        TextView txtv1 = (TextView) findViewById(R.id.txtfree1);
        TextView txtv2 = (TextView) findViewById(R.id.txtfree2);
        try {
            // The free-space value is divided by 1024 and shown as MB on both tabs; if the call
            // fails, both labels are left blank.
            double sysFreeMB = Main.OCOM.getDiskFree("/system")/1024.0;
        	String sysFree = new DecimalFormat("#.##").format(sysFreeMB);
        	txtv1.setText(getString(R.string.sysapp_message_87) + " = " + sysFree + "MB");
        	txtv2.setText(getString(R.string.sysapp_message_87) + " = " + sysFree + "MB");
        } catch (Exception e) {
        	txtv1.setText("");
        	txtv2.setText("");
        }

        // In Expert mode an extra notice, message 86, is shown once the lists are ready.
        if (CurrentMode.equalsIgnoreCase("Expert")) showAlert(getString(R.string.sysapp_message_86));
    }
    
    /**
     * Chooses the follow-up to a finished task. Error or cancel shows resultString. Completion
     * either builds the lists or reboots, depending on BackgrundJob. Any other flag, such as
     * resultProcessing left by a non-null result, shows "work failed.".
     */
    public void completeProgress() {
    	if(resultFlag == resultCancel || resultFlag == resultError) {
			showAlert(resultString);
    	} else if(resultFlag == resultCompleted) {        	
    		if (BackgrundJob == BackgrundJobList) {
    			loadSystemAppsCompleted();
    		} else {
    			Main.OCOM.directReboot();
    		}
    	} else {
			showAlert("work failed.");
    	}
    }

    /**
     * One task class serves both jobs. It reads the outer fields BackgrundJob, the current tab and
     * the Target lists instead of its parameters.
     */
    class ProcessAsyncTask extends AsyncTask< Integer, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			// Keeps the screen on while a job runs.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	resultFlag = resultNotCompleted;
	        // The spinner message depends on the job, and for processing on the tab: message 93
	        // for listing, 91 for remove and 92 for restore.
	        progressDialog = new ProgressDialog(SystemAppsManager.this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        if (BackgrundJob == BackgrundJobList) {
	        	progressDialog.setMessage(getString(R.string.sysapp_message_93));
	        } else {
	            if (mTabHost.getCurrentTab()== 0) {
	            	progressDialog.setMessage(getString(R.string.sysapp_message_91));
	            } else {
	            	progressDialog.setMessage(getString(R.string.sysapp_message_92));
	            }
	        }
	        // The dialog can't be dismissed by the user, so it blocks the lists until
	        // onPostExecute closes it.
	        progressDialog.setCancelable(false);
	        progressDialog.setProgress(0);
	        progressDialog.show();
		}

		/**
		 * The integer argument is not read. Success requires a null resultString; a non-null
		 * return leaves resultFlag at resultProcessing, and any exception sets resultError with
		 * the exception text.
		 */
		protected Integer doInBackground(Integer... arg0) {
			resultFlag = resultProcessing;
			try {
				if (BackgrundJob == BackgrundJobList) {
					resultString = loadSystemApps();
				} else {
		            if (mTabHost.getCurrentTab() == 0) {
		            	// The three parallel lists are passed with the operation word "remove" on
		            	// tab 0 and "restore" on tab 1.
		            	resultString = Main.OSYS.SystemAppManagements("remove", TargetLoc, TargetApps, TargetPkgs);
		            } else {
		            	resultString = Main.OSYS.SystemAppManagements("restore", TargetLoc, TargetApps, TargetPkgs);
		            }
				}
		        // A short pause of 100 ms after the work and before the result is judged.
		        Thread.sleep(100);
       			if(resultString == null) {
           			resultFlag = resultCompleted;
       			}
			} catch (InterruptedException e) {
				resultFlag = resultError;
				resultString = e.toString();
				e.printStackTrace();
			} catch (Exception e) {
				resultFlag = resultError;
				resultString = e.toString();
				e.printStackTrace();
			}			
			return resultFlag;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0].intValue());
		}

		@Override
		protected void onPostExecute(Integer result) {
	    	progressDialog.dismiss();
	    	completeProgress();		
	}
		
	}

  }
