/*
 * Starts the app: creates the shared helper objects that other classes reach through Main's static
 * fields, then decides how far start-up goes. For one fixed package name, a license result is
 * either reused from today's saved preferences or checked again. Root is then required for the
 * tabs and the start popup, and busybox for restoring the storage root and calling
 * OCOM.StartProcessor. The options menu opens the storage-location chooser, the update history and
 * the about popup, and a second back press within two seconds ends the process.
 */
package com.j.y.daddy.customizer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Main extends FragmentActivity implements ActionBar.TabListener {
	MainSectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	public static Context context = null;
	public static MyLicenseChecker MLC = null;
	public static Common OCOM = null;
	public static SystemProcess OSYS = null;
	public static FileCommon FCOM = null;
	public static boolean RootFlag = false;
	public static boolean busyboxFlag = false;
	public static int DefaultColor = Color.WHITE;
	/**
	 * Longest gap in milliseconds between two back presses that still counts as an exit.
	 */
	private static final long FINSH_INTERVAL_TIME = 2000;
	/**
	 * Time of the last back press that did not exit; it is 0 before the first press, so the first
	 * press only shows the toast.
	 */
	private static long backPressedTime = 0;
	public static ArrayList<ListMenuItem> menuItem = null;
	public static Menu menu = null;
	public static final String StorageLocationPrefName = "StorageLocationRoot";
	public static final String prefCheckLicenseDate = "checkLicenseDate";
	public static final String prefCheckLicenseFlag = "checkLicenseFlag";
	public static View mainLayoutView = null;
	public static View layoutPub = null;
	public static RadioGroup rdGroup = null;
	public static boolean checkLicenseFlag = false;
	public static boolean checkLicenseCompleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mainLayoutView = findViewById(R.id.main_layout);
		mainLayoutView.setBackgroundResource(R.drawable.background03);

		// context and the helpers are assigned before anything below, because the static
		// preference methods and other classes reach them through these fields.
		context = this;
		OCOM = new Common(this);
		FCOM = new FileCommon();
		OSYS = new SystemProcess(this);

		// For any other package name the license fields keep their current values.
		if (Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) {
			checkLicenseFlag = GetCheckLicensePref();
			if (!checkLicenseFlag) {
				try {
					// Cleared before the check starts; if starting the check throws, the process
					// is ended.
					checkLicenseCompleted = false;
					new MyLicenseChecker().checkLicense(this);
				} catch (Exception e) {
					e.printStackTrace();
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			} else {
				checkLicenseCompleted = true;
			}
		}

		// Stores the version as VersionStr followed by the code in parentheses, for example
		// "2.1(21)" for version 2.1 and code 21.
		Common.setSharedPrefConfig(Common.cfgPrefsNames[0], Common.VersionStr + "(" + OCOM.VersionCode +")");
		Common.setSharedPrefConfig(Common.cfgPrefsNames[1], Common.KernelInfoFull);

		Common.getStartSharedPreference();

		// Without root, only an alert is shown, and the tabs, start popup, busybox check and
		// storage setup are all skipped.
		RootFlag = OCOM.rootCheck();
		if (!RootFlag) {
			OCOM.showAlert(getString(R.string.messsage1007));
		} else {
			setActionBar();
			FirstMessagePop();
			if (OCOM.checkBusyBox()) {
				busyboxFlag = true;
				// A saved path is used only if it is non-empty and still a directory; otherwise
				// the current Common.SDCardRootPath is saved in its place. A path that has
				// disappeared is therefore replaced at this start.
				String tmpSDRoot = GetStorageLocationPref();
				
				if (!tmpSDRoot.equals("")){
					if (new File(tmpSDRoot).isDirectory()) {
						Common.SDCardRootPath = tmpSDRoot;
					} else {
						SetStorageLocationPref(Common.SDCardRootPath);
					}
				} else {
					SetStorageLocationPref(Common.SDCardRootPath);
				}
				
				OCOM.StartProcessor();
			}
		}
	}

	/**
	 * Tabs and pages follow each other: swiping to a page selects its tab here, and selecting a
	 * tab moves the pager in onTabSelected. One tab is added per adapter page, titled by
	 * getPageTitle.
	 */
	private void setActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new MainSectionsPagerAdapter(getSupportFragmentManager(), this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onBackPressed() {
		long currenTime = System.currentTimeMillis();
		long intervalTime = currenTime - backPressedTime;
		// Example: a press at 10000 ms stores the time and shows the toast; a second press at
		// 11500 ms gives 1500, within 2000, and exits. A press at 12500 ms instead gives 2500 and
		// restarts the wait. The 0 lower bound stops a clock that moved backwards from counting as
		// a quick second press.
		if (0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime) {
			ExitAll();
		} else {
			backPressedTime = currenTime;
			Toast.makeText(context, R.string.messsage9999, Toast.LENGTH_SHORT).show();
		}
	}

	public void ExitAll() {
		// Preferences are saved first because the process is ended right after finish.
		Common.setExitSaveSharedPreference();
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		// Preferences are saved and the cache cleared before the process is killed, so none of the
		// static fields carry over into a later start.
		Common.setExitSaveSharedPreference();
		super.onDestroy();
		OCOM.clearApplicationCache(null);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void FirstMessagePop() {
		try {
			SharedPreferences prefs = context.getSharedPreferences("AndromizerConfig", MODE_PRIVATE);
			String opt = prefs.getString("j_y_daddy_andromizer_key_update_alert", "");

			// The history popup appears at each start while the stored value differs from
			// OCOM.KEY_ANDROMIZER_UPDATE_FLAG; once SetFirstMessagePopPref saves the current
			// value, it stops.
			if (!opt.equalsIgnoreCase(OCOM.KEY_ANDROMIZER_UPDATE_FLAG)) {
				HistoryShow(mainLayoutView);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Static and built on the static context, so it works only after onCreate has set context and
	 * OCOM.
	 */
	public static void SetFirstMessagePopPref() {
		try {
			SharedPreferences sharedprefs = context.getSharedPreferences("AndromizerConfig", MODE_PRIVATE);
			SharedPreferences.Editor sed = sharedprefs.edit();

			sed.putString("j_y_daddy_andromizer_key_update_alert", OCOM.KEY_ANDROMIZER_UPDATE_FLAG);
			sed.commit();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public static void SetCheckLicensePref(boolean flag){
		try {
			SharedPreferences sharedprefs = context.getSharedPreferences("AndromizerConfig", MODE_PRIVATE);
			SharedPreferences.Editor sed = sharedprefs.edit();

			// The date is stored with the flag so that GetCheckLicensePref honours the flag only
			// on that same date.
			sed.putString(prefCheckLicenseDate, OCOM.getCurrentDateTime(1));
			sed.putBoolean(prefCheckLicenseFlag, flag);
			sed.commit();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		
		// The in-memory flag is updated even if saving failed.
		checkLicenseFlag = flag;
	}

	public boolean GetCheckLicensePref(){
		String cdate = "";
		boolean flag = false;
		
		// If reading fails, cdate stays empty and flag stays false, so the method returns false.
		try {
			cdate = getSharedPreferences("AndromizerConfig", MODE_PRIVATE).getString(Main.prefCheckLicenseDate, "");
			flag = getSharedPreferences("AndromizerConfig", MODE_PRIVATE).getBoolean(Main.prefCheckLicenseFlag, false);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// a stored license result only counts on the day it was saved
		if (!OCOM.getCurrentDateTime(1).equals(cdate)) {
			flag = false;
		}
		
		return flag;
	}

	public void SetStorageLocationPref(String setLocationPath) {
		try {
			SharedPreferences sharedprefs = getSharedPreferences("AndromizerConfig", MODE_PRIVATE);
			SharedPreferences.Editor sed = sharedprefs.edit();

			sed.putString(StorageLocationPrefName, setLocationPath);
			sed.commit();
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public String GetStorageLocationPref() {
		// Returns "" when no path has been saved, which onCreate treats as unset.
		return getSharedPreferences("AndromizerConfig", MODE_PRIVATE).getString(StorageLocationPrefName, "").toString();
	}

	/**
	 * Shows msg in the dialogview layout with one OK button that only closes the dialog.
	 */
	public void CustomAlert(String tit, String msg) {
		LayoutInflater inflater = getLayoutInflater();
		View customAlertView = inflater.inflate(R.layout.dialogview, null);

		TextView tvbody = (TextView) customAlertView.findViewById(R.id.txtBody);
		tvbody.setText(msg);

		AlertDialog.Builder AB = new AlertDialog.Builder(this);
		AB.setView(customAlertView);
		AB.setTitle(tit);
		AB.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AB.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept in a static field so other code can reach the menu after it is built.
		Main.menu = menu;
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_id_0_3:
			SetStorageLocationDialog();
			break;
		case R.id.menu_id_0_2:
			HistoryShow(mainLayoutView);
			break;
		case R.id.menu_id_0_1:
			AndromizerShow();
			break;
		default:
			break;
		}
		// Handled and unknown ids alike return the superclass result.
		return super.onOptionsItemSelected(item);
	}

	public void SetStorageLocationDialog() {
		try {
			if (!OCOM.CheckSD()) {
				OCOM.showAlert(R.string.sdcardnotready);
			} else {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				layoutPub = inflater.inflate(R.layout.spinnerdynamic, (ViewGroup) findViewById(R.id.spinner_dynamic_layout));
				final RadioGroup rdGroup = (RadioGroup) layoutPub.findViewById(R.id.radioGroup);

				// The list is split on newlines; entries containing a dot are skipped, and each
				// kept entry becomes a radio with its list index as id. For "/storage/a",
				// "/storage/b.c" and "/storage/d" the radios get ids 0 and 2, and the one equal to
				// Common.SDCardRootPath starts checked.
				String SDList = OCOM.getExternalStorageList();
				if (SDList.equals("")){
					OCOM.showAlert(R.string.sdcardnotready);
				} else {
					String[] opts = SDList.split("\n");
					if(opts.length > 0){
						for (int i = 0; i < opts.length; i++) {
							if (opts[i].toLowerCase().indexOf(".") < 0) {
								RadioButton radio = new RadioButton(this);
								radio.setId(i);

								radio.setTag(opts[i]);
								radio.setText(opts[i] + getString(R.string.andromizer_sd_path));
								radio.setTextSize(15);

								if (opts[i].equals(Common.SDCardRootPath)){
									radio.setChecked(true);
								}
								rdGroup.addView(radio);
							}
						}
					}

					// The dialog is shown only if at least one radio was added.
					if(rdGroup.getChildCount() > 0){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setView(layoutPub);
						final AlertDialog dialog = builder.create();
						dialog.setTitle(getString(R.string.loc_title));
						dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// With nothing checked the id is -1 and findViewById returns null,
								// so OK changes nothing. Picking the current path only shows
								// loc_not_change; any other path becomes Common.SDCardRootPath and
								// is saved.
								RadioButton selradio = (RadioButton) layoutPub.findViewById(rdGroup.getCheckedRadioButtonId());
								if(selradio != null){
									if (Common.SDCardRootPath.equals(selradio.getTag().toString().trim())){
										OCOM.showAlert(R.string.loc_not_change);
									} else {
										Common.SDCardRootPath = selradio.getTag().toString().trim();
										SetStorageLocationPref(Common.SDCardRootPath);
									}
								}
							}
						});
						dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			}
		} catch (Exception e) {
			// Failures here are only logged; no alert is shown.
			Log.d(getString(R.string.logerrtag), e.toString());
		}
	}

	public void AndromizerShow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.historypop, (ViewGroup) findViewById(R.id.historypop_layout));

		// The version placeholder in R.string.aboutmessages is replaced with "Version " followed
		// by Common.VersionStr.
		new PopUpDialog<Object>(this, popView, "About Andromizer", getString(R.string.aboutmessages).replaceAll("ANDROMIZERVERSION", "Version " + Common.VersionStr)).Show();
	}

	/**
	 * Static and built on the static context, so both FirstMessagePop and the menu can call it;
	 * the view is used only to find the popup's parent layout. The body is prefixed with "[Ver ",
	 * VersionStr, "]" and a newline.
	 */
	public static void HistoryShow(View view) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.historypop, (ViewGroup) view.findViewById(R.id.historypop_layout));

		new PopUpDialog<Object>(context, popView, "Andromizer Update History", "[Ver " + Common.VersionStr + "]\n" + context.getString(R.string.FirstMessages)).Show();
	}
}
