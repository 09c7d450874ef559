/*
 * Builds one Android screen that reads kernel tuning values from sysfs and procfs files, shows
 * them in spinners, checkboxes and seek bars, and writes chosen values back through a root shell.
 * setInitial reads each current value into a static idx_* baseline and wires a widget to it; a
 * feature whose file is missing gets a null widget and a zero-height row, and later steps check
 * that null. The two apply buttons run applyMain, which lists settings against the baselines, then
 * applyConfirm, then applySystem. applySystem applies CPU policy and scheduler through Main.OSYS
 * and streams the other writes into one su process. With the flag false, makeScriptFile also saves
 * each setting as a shell script under Common.SCRIPT_DIR_PATH.
 */
package com.j.y.daddy.customizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Every widget reference and baseline is static, so it outlives one instance and is shared with
 * any later instance in the same process. setInitial reassigns the widgets on each onCreate, but
 * several baselines keep an earlier value when no read or match overrides them.
 */
public class OneTouchTweak extends Activity {

	/**
	 * Sources for the list of CPU frequencies. setInitial tries the first path, then the third,
	 * then the second; the last two are read as comma-separated lists whose commas are turned into
	 * spaces before parsing.
	 */
	private static final String sys_cpu_scal_av_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies";
	private static final String sys_cpu_scal_av_file2 = "/sys/power/cpufreq_table";
	private static final String sys_cpu_scal_av_file3 = "/proc/tegrak/overclock/frequency";
	
	/**
	 * Working and suspend minimum/maximum frequency files. Their values are in the cpufreq kHz
	 * unit and are shown divided by scalDevideNum.
	 */
	private static final String sys_cpu_wscalmin_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq";
	private static final String sys_cpu_wscalmax_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
	private static final String sys_cpu_sscalmin_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_suspend_freq";
	private static final String sys_cpu_sscalmax_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_suspend_freq";
	
	private static final String sys_gov_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
	private static final String sys_gov_av_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors";
	
	private static final String sys_sched_features_file = "/sys/kernel/debug/sched_features";
	private static final String sys_idle_mode_file = "/sys/module/cpuidle_exynos4/parameters/enable_mask";
	private static final String sys_multicore_file = "/sys/devices/system/cpu/sched_mc_power_savings";	
	
	/**
	 * Alternative on/off switches for the same feature. setInitial uses the first path that exists
	 * and stores its position in idxFsyncFile. The row of dynamic_fsync_put_chars at that position
	 * holds the off and on strings; for example, position 1 writes "N" for off and "Y" for on.
	 */
	private static final String[] sys_dynamic_fsync_files = {
		"/sys/kernel/dyn_fsync/Dyn_fsync_active",
		"/sys/class/misc/fsynccontrol/fsync_enabled",
		"/sys/module/sync/parameters/fsync_enabled",
	};
	private static String[][] dynamic_fsync_put_chars = {{"0", "1"}, {"N", "Y"}, {"N", "Y"}};
	/**
	 * -1 means none of the paths exist. It is used as an index only while check_dyfsync is
	 * non-null, and setInitial sets both in the same branch.
	 */
	private static int idxFsyncFile = -1;
	
	/**
	 * Not chosen by file existence. Main.OCOM.CheckBatteryChargeType picks the path in setInitial,
	 * and fast_charge_put_chars at the same position gives the strings for off and on.
	 */
	private static final String[] sys_fast_charge_files = {
		"/sys/kernel/fast_charge/force_fast_charge",
		"/sys/module/msm_otg/parameters/fast_charge",
	};
	private static String[][] fast_charge_put_chars = {{"0", "1"}, {"0", "1"}};
	private static int idxFChargeFile = -1;	
	
	/**
	 * Only the first existing path is controlled. touch_wake_titles at the same position labels
	 * the row, and touch_wake_put_chars gives the strings written for off and on.
	 */
	private static final String[] sys_touch_wake_files = {	
		"/sys/android_touch/sweep2wake",
		"/sys/android_touch/doubletap2wake",
		"/sys/android_touch/home2wake",
		"/sys/android_touch/logo2wake",
		"/sys/class/misc/touchwake/enabled",
	};
	/**
	 * The delay file value is divided by sys_touch_delay_unit for display and multiplied back on
	 * write: 5000 read shows as 5, and 5 is written as 5000. Each sys_touch_delay_range row is
	 * {min, max, step} for the seek bar that matches the delay file at the same position.
	 */
	private static final String[] sys_touch_delay_files = {"/sys/class/misc/touchwake/delay"};	
	private static final int sys_touch_delay_unit = 1000;
	private static final int[][] sys_touch_delay_range = {{0, 120, 1}};	
	private static String[] touch_wake_titles = {"sweep2wake", "doubletap2wake", "home2wake", "logo2wake", "touch2wake"};	
	private static String[][] touch_wake_put_chars = {{"0", "1"}, {"0", "1"}, {"0", "1"}, {"0", "1"}, {"0", "1"}};
	private static int idxTwakeFile = -1;

	private static final String sys_suspend_delay_file = "/sys/power/fb_delay";
	
	/**
	 * Read-ahead sizes in KB for two block devices. setInitial exposes each file on its own seek
	 * bar, from 128 to 4096 in steps of 128.
	 */
	private static final String sys_read_ahead_file1 = "/sys/block/mmcblk0/queue/read_ahead_kb";	
	private static final String sys_read_ahead_file2 = "/sys/block/mmcblk1/queue/read_ahead_kb";
	
	private static final String sys_intelli_plug_file = "/sys/module/intelli_plug/parameters/intelli_plug_active";	
	private static final String sys_zram_file = "/sys/block/zram0";
	private static final String dev_zram_file = "/dev/block/zram0";
	
	/**
	 * The position in each of these arrays is also the spinner position. gentle_fairs entries are
	 * written verbatim to sched_features. For idle_modes and multicore_sched, the position is the
	 * number read from and written to the file: an idle mask of 3 selects "AFTR+LPA".
	 */
	private static final String[] gentle_fairs = new String[] {"GENTLE_FAIR_SLEEPERS", "NO_GENTLE_FAIR_SLEEPERS"};
	private static final String[] idle_modes = new String[] {"Idle", "AFTR", "Idle+LPA", "AFTR+LPA"};
	private static final String[] multicore_sched = new String[] {"Disable", "1 Core", "2 Core"};	
	private static final String[] dynamic_fsync = new String[] {"Disable", "Enable"};
	private static final String[] fast_charge = new String[] {"Disable", "Enable"};
	private static final String[] touch_wake = new String[] {"Disable", "Enable"};
	private static final String[] intelli_plug = new String[] {"Disable", "Enable"};
	private static final String sys_tcp_con_file1 = "/proc/sys/net/ipv4/tcp_available_congestion_control";
	private static final String sys_tcp_con_file2 = "/proc/sys/net/ipv4/tcp_congestion_control";
    
	/**
	 * GPU clock choices in MHz, picked by grepping build.prop. The chosen entry is written back in
	 * Hz, so 400 becomes 400000000; the largest, 487, gives 487000000, which still fits in an int.
	 */
	private static final int[] gpu_max_clocks_8960 = {128, 200, 300, 325, 400, 480, 487};	
	private static final int[] gpu_max_clocks_8660 = {177, 200, 228, 266, 300, 320};
	/**
	 * Stays null when build.prop matches neither table; the GPU row is then hidden.
	 */
	private static int[] gpu_max_clocks = null;
	private static final String sys_gpu_mclock_file = "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/max_gpuclk";

	/**
	 * Baselines: a spinner position, a checkbox state (0/1) or a numeric value read at load time.
	 * applyMain compares the widgets with them to find changes, and applySystem overwrites each
	 * with the value it applies, so a second apply only treats later edits as changes.
	 */
	private static int idx_wscal_min = 0;
	private static int idx_wscal_max = 0;
	private static int idx_sscal_min = 0;
	private static int idx_sscal_max = 0;
	private static int idx_governor = 0;
	private static int idx_scheduler = 0;
	private static int idx_schedgentle = 0;
	private static int idx_idle_mode = 0;
	private static int idx_multicore = 0;
	private static int idx_dyfsync = 0;
	private static int idx_suspdelay = 0;	
	private static int idx_rahead1 = 0;
	private static int idx_rahead2 = 0;
	private static int idx_fcharge = 0;
	private static int idx_gpumclk = 0;
	private static int idx_twake = 0;
	private static int idx_twake_delay = 0;
	/**
	 * Holds the touch-wake delay in displayed seconds. idx_twake_delay is instead the position in
	 * sys_touch_delay_files, or -1 when none exists.
	 */
	private static int val_twake_delay = 0;
	private static int idx_iplug = 0;
	private static int idx_zram = 0;
	private static int idx_tcp_con = 0;
	/**
	 * A null widget means the feature is absent on this device, and applyMain and applySystem skip
	 * that section. The working-frequency, governor and scheduler spinners are never nulled and
	 * are used without a check.
	 */
	private static Spinner spinner_wsmin = null;
	private static Spinner spinner_wsmax = null;
	private static Spinner spinner_ssmin = null;
	private static Spinner spinner_ssmax = null;	
	private static Spinner spinner_gov = null;
	private static Spinner spinner_sched = null;
	private static Spinner spinner_gentle = null;
	private static Spinner spinner_idle_mode = null;
	private static Spinner spinner_multicore = null;
	private static CheckBox check_dyfsync = null;
	private static CheckBox check_fcharge = null;
	private static Spinner spinner_gpumclk = null;
	private static Spinner spinner_twake = null;
	private static CheckBox check_iplug = null;
	private static CheckBox check_zram = null;
	private static Spinner spinner_tcp_con = null;
	private static SeekBar seekBar_susdelay = null;
	private static TextView tv_susdelay = null;
	private static SeekBar seekBar_rahead1 = null;	
	private static TextView tv_rahead1 = null;
	private static SeekBar seekBar_rahead2 = null;	
	private static TextView tv_rahead2 = null;
	private static SeekBar seekBar_twake_delay = null;	
	private static TextView tv_twake_delay = null;
	/**
	 * Seek bar mapping: shown value = (progress + min) * step. Set 1 serves the suspend delay bar,
	 * and sets 2 and 3 serve the two read-ahead bars.
	 */
	private static int sb_step1 = 0;
	private static int sb_min1 = 0;
	private static int sb_max1 = 0;
	private static int sb_step2 = 0;
	private static int sb_min2 = 0;
	private static int sb_max2 = 0;
	private static int sb_step3 = 0;
	private static int sb_min3 = 0;
	private static int sb_max3 = 0;
	
	/**
	 * Static so that the static checkExistSU can reach the files directory; onCreate assigns it
	 * before anything reads it.
	 */
	private static Context context = null;

	/**
	 * Appended to every frequency label and stripped again before parsing. With scalDevideNum at
	 * 1000, a file value of 1512000 shows as "1512MHz" and is written back as 1512000; a value
	 * below a whole MHz, such as 1150500, would come back as 1150000.
	 */
	private static String scalDisplayUnit = "MHz";	
	private static int scalDevideNum = 1000;
	
	protected ProgressDialog progressDialog;

	/**
	 * context is assigned before setInitial because the adapters built there take it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_touch_tweak);		
		this.setTitle(getString(R.string.app_name_tweak));
		
		context = this;
		
		setInitial();

	}
	
	/**
	 * Reads every tunable once and builds the screen. Any exception, such as a
	 * NumberFormatException from a non-numeric file value, skips the rest of the setup, including
	 * the button wiring at the end, and is shown in an alert.
	 */
	private void setInitial()
	{		
		try{
			String TmpStr = "";
			TmpStr = Common.KernelInfoFull;
			TextView tv = (TextView)findViewById(R.id.txtKernel);
			tv.setText(TmpStr);
			
			String scal_freqs = "";
			// Main.OCOM output is treated as the file's contents, and an empty result means the
			// value could not be read.
			scal_freqs = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_scal_av_file);
			
			String wscal_min = "";
			String wscal_max = "";
			wscal_min = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_wscalmin_file);
			wscal_max = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_wscalmax_file);
			
			// These repeat the working min/max reads and serve as the bounds for a generated
			// table; the suspend section later reuses the same variables.
			String stFreq = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_wscalmin_file);
			String edFreq = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_wscalmax_file);
				
			// Fallback order when the primary list is empty: the tegrak file first, then
			// cpufreq_table. Only the first of these that exists is read.
			if (scal_freqs.trim().equals("")){
				if (new File(sys_cpu_scal_av_file3).exists()){
					scal_freqs = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_scal_av_file3);
					if (!scal_freqs.trim().equals("")){
						scal_freqs = scal_freqs.replaceAll("," , " ");
					}
				}else if (new File(sys_cpu_scal_av_file2).exists()){
					scal_freqs = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_scal_av_file2);
					if (!scal_freqs.trim().equals("")){
						scal_freqs = scal_freqs.replaceAll("," , " ");
					}
				}
			
				if (scal_freqs.trim().equals("")){
					scal_freqs = "";
					// No frequency table: step from the current min to max in 100 MHz increments
					if (stFreq != null && edFreq != null && !stFreq.equals("") && !edFreq.equals("")) {
						// Example: a min of 384000 and a max of 702000 give "384000 484000 584000
						// 684000". The max then appears in no token, so idx_wscal_max finds no
						// match below and keeps its prior value.
						long clk = Long.parseLong(stFreq);
						while (clk <= Long.parseLong(edFreq))
						{
							if (!scal_freqs.trim().equals("")){
								scal_freqs += " ";
							}
							scal_freqs += clk;
							clk = clk + 100000;
						}
					}
				}
			}
			
			// An empty read falls back to stFreq/edFreq, which come from the same files.
			if (wscal_min.equals("")){
				wscal_min = stFreq;
			}
			
			if (wscal_max.equals("")){
				wscal_max = edFreq;
			}

			ArrayAdapter<String> adapter;
			List<String> spinList = new ArrayList<String>();
			// Example: "200000 800000 1200000" with min "800000" yields labels 200MHz, 800MHz and
			// 1200MHz, and idx_wscal_min becomes 1. Blank tokens from doubled spaces are skipped
			// without advancing idx, which keeps idx aligned with spinList positions.
			String[] getList = scal_freqs.split(" ");
			int idx = 0;
			for (int i=0; i<getList.length; i++){
				if (!getList[i].trim().equals("")){
					long getValue = Long.parseLong(getList[i]) / scalDevideNum;
					spinList.add(String.valueOf(getValue) + scalDisplayUnit);
					if (getList[i].trim().equals(wscal_min.trim())){ idx_wscal_min = idx; }
					if (getList[i].trim().equals(wscal_max.trim())){ idx_wscal_max = idx; }
					idx ++;
				}
			}
			
			// Min and max spinners show the same labels but get separate adapters.
			spinner_wsmin = (Spinner)findViewById(R.id.spinner11);
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_wsmin.setAdapter(adapter);
			spinner_wsmin.setSelection(idx_wscal_min);
			
			spinner_wsmax = (Spinner)findViewById(R.id.spinner12);
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_wsmax.setAdapter(adapter);
			spinner_wsmax.setSelection(idx_wscal_max);
			
			LinearLayout layout;
			LinearLayout.LayoutParams param;
			
			// Suspend frequencies are shown only when both files exist. They reuse the working
			// table in getList, and the indices are reset to 0 first, so a current value missing
			// from the table selects the first entry.
			if (new File(sys_cpu_sscalmin_file).exists() &&
				new File(sys_cpu_sscalmax_file).exists())
			{
				idx_sscal_min = 0;
				idx_sscal_max = 0;
				stFreq = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_sscalmin_file);

				edFreq = Main.OCOM.ExcuteProcessResult("cat " + sys_cpu_sscalmax_file);
				
				idx = 0;
				for (int i=0; i<getList.length; i++){
					if (!getList[i].trim().equals("")){
						if (getList[i].trim().equals(stFreq.trim())){ idx_sscal_min = idx; }
						if (getList[i].trim().equals(edFreq.trim())){ idx_sscal_max = idx; }
						idx ++;
					}
				}
				
				spinner_ssmin = (Spinner)findViewById(R.id.spinner81);
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_ssmin.setAdapter(adapter);
				spinner_ssmin.setSelection(idx_sscal_min);
				
				spinner_ssmax = (Spinner)findViewById(R.id.spinner82);
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_ssmax.setAdapter(adapter);
				spinner_ssmax.setSelection(idx_sscal_max);
			}else{
				// Nulling the spinners is the signal applyMain and applySystem use to skip this
				// section. The row is hidden by setting its height to 0, which requires its parent
				// to use LinearLayout parameters.
				spinner_ssmin = null;
				spinner_ssmax = null;
				
				layout = (LinearLayout)findViewById(R.id.suscpu_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);
			}
			
			String governors = "";
			governors = Main.OCOM.ExcuteProcessResult("cat " + sys_gov_av_file);
			
			String scal_governor = "";
			scal_governor = Main.OCOM.ExcuteProcessResult("cat " + sys_gov_file);

			spinList = new ArrayList<String>();
			getList = governors.split(" ");
			idx = 0;
			for (int i=0; i<getList.length; i++){
				if (!getList[i].trim().equals("")){
					spinList.add(getList[i]);
					// The token is trimmed but the current governor is not, so a match needs the
					// read value without surrounding whitespace; with no match idx_governor keeps
					// its previous value.
					if (getList[i].trim().equals(scal_governor)){ idx_governor = idx; }
					idx ++;
				}
			}
			spinner_gov = (Spinner)findViewById(R.id.spinner21);
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_gov.setAdapter(adapter);
			spinner_gov.setSelection(idx_governor);
		
			String schedulers = "";
			// The first non-empty scheduler list wins, trying mmcblk0–9 and then mtdblock0–9.
			for(int i=0; i<10; i++){
				schedulers = Main.OCOM.ExcuteProcessResult("cat /sys/block/mmcblk" + i + "/queue/scheduler");
				if (schedulers != null && !schedulers.trim().equals("")){ break; } 
			}
			
			if (schedulers==null || schedulers.trim().equals("")){
				for(int i=0; i<10; i++){
					schedulers = Main.OCOM.ExcuteProcessResult("cat /sys/block/mtdblock" + i + "/queue/scheduler");
					if (schedulers != null && !schedulers.trim().equals("")){ break; } 
				}
			}
			
			if (schedulers == null) { schedulers = ""; }
			// Example: "noop deadline [cfq]" gives the labels noop, deadline and cfq, and
			// idx_scheduler becomes 2 because the active entry carries the brackets.
			String[] schedSplit = schedulers.split(" ");
			spinList = new ArrayList<String>();
			idx = 0;
			for (int i=0; i<schedSplit.length; i++){
				if (!schedSplit[i].trim().equals("")){
					spinList.add(schedSplit[i].replace("[", "").replace("]", ""));
					if (schedSplit[i].indexOf("]") >= 0) { idx_scheduler = idx; }
					idx ++;
				}
			}			
			spinner_sched = (Spinner)findViewById(R.id.spinner22);
			adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_sched.setAdapter(adapter);
			spinner_sched.setSelection(idx_scheduler);
						
			if (new File(sys_gpu_mclock_file).exists())
			{
				// Non-empty grep output picks the table, and 8960 is checked before 8660.
				String gmdl8960 = Main.OCOM.ExcuteProcessResult(Common.BusyBoxFilePath + " grep 8960 /system/build.prop");
				String gmdl8660 = Main.OCOM.ExcuteProcessResult(Common.BusyBoxFilePath + " grep 8660 /system/build.prop");
				String mclk = Main.OCOM.ExcuteProcessResult("cat " + sys_gpu_mclock_file);
				
				idx = 0;
				gpu_max_clocks = null;
				if (!gmdl8960.equals("")){
					gpu_max_clocks = gpu_max_clocks_8960;
				}else if (!gmdl8660.equals("")){
					gpu_max_clocks = gpu_max_clocks_8660;
				}

				if (gpu_max_clocks != null && !mclk.equals("")){
					spinList = new ArrayList<String>();
					for (int i=0; i<gpu_max_clocks.length; i++){
						spinList.add(String.valueOf(gpu_max_clocks[i]) + scalDisplayUnit);
						// Only the first three characters of the current clock are compared:
						// "400000000" gives 400, which is position 4 in the 8960 table. A value
						// shorter than three characters makes substring throw, which ends
						// setInitial in its catch.
						if (gpu_max_clocks[i]==Integer.parseInt(mclk.substring(0,3))){ idx_gpumclk = idx; }
						idx ++;
					}
					spinner_gpumclk = (Spinner)findViewById(R.id.spinnerA2);
					adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_gpumclk.setAdapter(adapter);
					spinner_gpumclk.setSelection(idx_gpumclk);
				}else{
					spinner_gpumclk = null;
					layout = (LinearLayout)findViewById(R.id.gpu_layout);
					param = (LinearLayout.LayoutParams)layout.getLayoutParams();
					param.height = 0;
					layout.setLayoutParams(param);
				}
			}else{
				spinner_gpumclk = null;
				layout = (LinearLayout)findViewById(R.id.gpu_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);
			}			
			
			if (new File(sys_sched_features_file).exists())
			{
				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_sched_features_file);
				
				spinList = new ArrayList<String>();
				for (int i=0; i<gentle_fairs.length; i++){
					spinList.add(gentle_fairs[i]);
					// "NO_GENTLE_FAIR_SLEEPERS" contains "GENTLE_FAIR_SLEEPERS", so both entries
					// match when it is present and the later index, 1, wins. Only the plain name
					// gives 0.
					if (sfeatures.toUpperCase().indexOf(gentle_fairs[i].toUpperCase()) >= 0){ idx_schedgentle = i; }
				}
				spinner_gentle = (Spinner)findViewById(R.id.spinner31);
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_gentle.setAdapter(adapter);
				spinner_gentle.setSelection(idx_schedgentle);			
			}else{
				spinner_gentle = null;
				layout = (LinearLayout)findViewById(R.id.gfs_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);
			}
				
			if (new File(sys_idle_mode_file).exists())
			{
				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_idle_mode_file);
				if (!sfeatures.equals("")){
					// The whole file content is parsed and used directly as the spinner position:
					// "2" selects "Idle+LPA". A number beyond the list or a non-numeric content
					// ends setup through an exception or an invalid selection.
					idx_idle_mode = Integer.parseInt(sfeatures);
				}else{
					idx_idle_mode = 0;
				}
				
				spinList = new ArrayList<String>();
				for (int i=0; i<idle_modes.length; i++){
					spinList.add(idle_modes[i]);
				}
				spinner_idle_mode = (Spinner)findViewById(R.id.spinner41);
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_idle_mode.setAdapter(adapter);
				spinner_idle_mode.setSelection(idx_idle_mode);
			}else{
				spinner_idle_mode = null;
				layout = (LinearLayout)findViewById(R.id.idle_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);
			}

			if (new File(sys_multicore_file).exists())
			{
				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_multicore_file);
				if (!sfeatures.equals("")){
					// Same scheme as the idle mode: file value 0, 1 or 2 is the position in
					// multicore_sched.
					idx_multicore = Integer.parseInt(sfeatures);
				}else{
					idx_multicore = 0;
				}				
				spinList = new ArrayList<String>();
				for (int i=0; i<multicore_sched.length; i++){
					spinList.add(multicore_sched[i]);
				}
				spinner_multicore = (Spinner)findViewById(R.id.spinner51);
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_multicore.setAdapter(adapter);
				spinner_multicore.setSelection(idx_multicore);
				
			}else{
				spinner_multicore = null;
				layout = (LinearLayout)findViewById(R.id.mcore_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);
			}
			
			idxFsyncFile = -1;
			for (int i=0; i<sys_dynamic_fsync_files.length; i++){
				if (new File(sys_dynamic_fsync_files[i]).exists())
				{
					idxFsyncFile = i;
					break;
				}
			}

			if (idxFsyncFile >= 0)
			{
				// Anything other than the off string counts as enabled: for path 0, "0" unchecks
				// the box and "1" or any other text checks it. An empty read leaves idx_dyfsync at
				// its previous value.
				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_dynamic_fsync_files[idxFsyncFile]);
				if (!sfeatures.equals("")){
					if (dynamic_fsync_put_chars[idxFsyncFile][0].equalsIgnoreCase(sfeatures.trim())){
						idx_dyfsync = 0;
					}else{
						idx_dyfsync = 1;
					}
				}
				
				spinList = new ArrayList<String>();
				for (int i=0; i<dynamic_fsync.length; i++){
					spinList.add(dynamic_fsync[i]);
				}
				check_dyfsync = (CheckBox)findViewById(R.id.check61);
				check_dyfsync.setChecked(idx_dyfsync == 0 ? false : true);
			}else{
				check_dyfsync = null;				
				layout = (LinearLayout)findViewById(R.id.dfsync_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}
			
			if (new File(sys_intelli_plug_file).exists())
			{
				String tvalA4 = Main.OCOM.ExcuteProcessResult("cat " + sys_intelli_plug_file);
				if (!tvalA4.equals("")){
					// "0" or "N" means off and anything else means on. applySystem writes back 0
					// or 1 whatever spelling was read.
					if (tvalA4.trim().equals("0") || tvalA4.trim().equals("N"))
					{
						idx_iplug = 0;
					}else{
						idx_iplug = 1;
					}
				}
				
				check_iplug = (CheckBox)findViewById(R.id.checkA4);
				check_iplug.setChecked(idx_iplug == 0 ? false : true);
			}else{
				check_iplug = null;
				layout = (LinearLayout)findViewById(R.id.iplug_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}

			if (new File(sys_zram_file).exists())
			{
				idx_zram = 0;
				// The checkbox reflects SwapTotal in /proc/meminfo, which counts every active swap
				// area. Any non-zero swap therefore checks the box, not only swap on zram.
				String tvalA5 = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " awk '/SwapTotal/ {print $2}' /proc/meminfo");

				if (!tvalA5.equals("")){
					if (tvalA5.trim().equals("0"))
					{
						idx_zram = 0;
					}else{
						idx_zram = 1;
					}
				}
				
				check_zram = (CheckBox)findViewById(R.id.checkA5);
				check_zram.setChecked(idx_zram == 0 ? false : true);
			}else{
				check_zram = null;
				layout = (LinearLayout)findViewById(R.id.zram_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}

			
			if (new File(sys_suspend_delay_file).exists())
			{
				sb_step1 = 25;
				sb_min1 = 0;
				// Range 0..500 in steps of 25 gives 20 seek bar positions.
				sb_max1 = 500 / sb_step1;

				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_suspend_delay_file);
				if (!sfeatures.equals("")){
					idx_suspdelay = Integer.parseInt(sfeatures);
				}else{
					idx_suspdelay = 0;
				}
				
				tv_susdelay = (TextView)findViewById(R.id.txtVal71);
				tv_susdelay.setText(String.valueOf(idx_suspdelay));  
				
				seekBar_susdelay = (SeekBar)findViewById(R.id.seekBar71);	            
				seekBar_susdelay.setMax(sb_max1 - sb_min1);  
				// Example: a file value of 150 gives progress 6, and moving to 8 shows 200. A
				// value off the step, such as 130, shows "130" until the bar moves, while the bar
				// sits at 5.
				seekBar_susdelay.setProgress((idx_suspdelay + sb_min1) / sb_step1);
			    seekBar_susdelay.setOnSeekBarChangeListener(
			    	new OnSeekBarChangeListener() {
			    		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    			// The label, not the bar, is the value applyMain and applySystem read,
			    			// so it must hold a plain integer.
			    			tv_susdelay.setText(String.valueOf((seekBar_susdelay.getProgress() + sb_min1) * sb_step1));  
			    		}  
	              
			    		public void onStartTrackingTouch(SeekBar seekBar) {  
			    		}  
			    		public void onStopTrackingTouch(SeekBar seekBar) {  
			    		}  
			    	});  
			}else{
				seekBar_susdelay = null;
				tv_susdelay = null;
				layout = (LinearLayout)findViewById(R.id.fbesd_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}
			
			if (new File(sys_tcp_con_file1).exists())
			{
				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_tcp_con_file1);
				String ctcp = Main.OCOM.ExcuteProcessResult("cat " + sys_tcp_con_file2);
				
				if (sfeatures != null && !sfeatures.equals("")){
					// Split on single spaces. The current algorithm is matched ignoring case but
					// without trimming, and with no match the first entry is selected.
					String[] readVals = sfeatures.split(" ");					

					idx_tcp_con = 0;
					spinList = new ArrayList<String>();
					for (int i=0; i<readVals.length; i++){
						spinList.add(readVals[i]);
						if (ctcp.equalsIgnoreCase(readVals[i])){ idx_tcp_con = i; }
					}
					spinner_tcp_con = (Spinner)findViewById(R.id.spinnerA6);
					adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_tcp_con.setAdapter(adapter);
					spinner_tcp_con.setSelection(idx_tcp_con);
				}else{
					spinner_tcp_con = null;
					layout = (LinearLayout)findViewById(R.id.tcp_layout);
					param = (LinearLayout.LayoutParams)layout.getLayoutParams();
					param.height = 0;
					layout.setLayoutParams(param);				
				}
			}else{
				spinner_tcp_con = null;
				layout = (LinearLayout)findViewById(R.id.tcp_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}			

			if (new File(sys_read_ahead_file1).exists())
			{
				sb_step2 = 128;
				sb_min2 = 128 / sb_step2;
				// min 128/128 = 1 and max 4096/128 = 32, so the bar has 31 positions.
				sb_max2 = 4096 / sb_step2;

				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_read_ahead_file1);
				if (!sfeatures.equals("")){
					idx_rahead1 = Integer.parseInt(sfeatures);
				}else{
					idx_rahead1 = 0;
				}
				
				tv_rahead1 = (TextView)findViewById(R.id.txtVal91);
				tv_rahead1.setText(String.valueOf(idx_rahead1));  
				
				seekBar_rahead1 = (SeekBar)findViewById(R.id.seekBar91);	            
				seekBar_rahead1.setMax(sb_max2 - sb_min2);  
				// Example: 512 gives progress 512/128 - 1 = 3, and the label recomputes (3+1)*128
				// = 512. A file value below 128 gives a negative progress, which SeekBar clamps to
				// 0.
				seekBar_rahead1.setProgress(idx_rahead1 / sb_step2 - sb_min2);
				seekBar_rahead1.setOnSeekBarChangeListener(  
	    	        new OnSeekBarChangeListener() {
	    	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    	            	tv_rahead1.setText(String.valueOf((seekBar_rahead1.getProgress() + sb_min2) * sb_step2));  
	    	             }  
	              
	    	             public void onStartTrackingTouch(SeekBar seekBar) {  
	    	             }  
	    	             public void onStopTrackingTouch(SeekBar seekBar) {  
	    	             }  
	    	        });  
			}else{
				seekBar_rahead1 = null;
				tv_rahead1 = null;
				layout = (LinearLayout)findViewById(R.id.rahead_layout1);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}

			if (new File(sys_read_ahead_file2).exists())
			{
				sb_step3 = 128;
				// Same mapping as the first read-ahead bar, applied to the second device.
				sb_min3 = 128 / sb_step3;
				sb_max3 = 4096 / sb_step3;

				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_read_ahead_file2);
				if (!sfeatures.equals("")){
					idx_rahead2 = Integer.parseInt(sfeatures);
				}else{
					idx_rahead2 = 0;
				}
				
				tv_rahead2 = (TextView)findViewById(R.id.txtVal92);
				tv_rahead2.setText(String.valueOf(idx_rahead2));  
				
				seekBar_rahead2 = (SeekBar)findViewById(R.id.seekBar92);	            
				seekBar_rahead2.setMax(sb_max3 - sb_min3);  
				seekBar_rahead2.setProgress(idx_rahead2 / sb_step3 - sb_min3);
				seekBar_rahead2.setOnSeekBarChangeListener(  
	    	        new OnSeekBarChangeListener() {
	    	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    	            	tv_rahead2.setText(String.valueOf((seekBar_rahead2.getProgress() + sb_min3) * sb_step3));  
	    	             }  
	              
	    	             public void onStartTrackingTouch(SeekBar seekBar) {  
	    	             }  
	    	             public void onStopTrackingTouch(SeekBar seekBar) {  
	    	             }  
	    	        });  
			}else{
				seekBar_rahead2 = null;
				tv_rahead2 = null;
				layout = (LinearLayout)findViewById(R.id.rahead_layout2);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}

			idxTwakeFile = -1;
			// Only the first existing touch-wake file is used, and its title labels the row.
			for (int i=0; i<sys_touch_wake_files.length; i++){
				if (new File(sys_touch_wake_files[i]).exists())
				{
					idxTwakeFile = i;
					break;
				}
			}			
			
			if (idxTwakeFile >= 0)
			{
				String tval2 = Main.OCOM.ExcuteProcessResult("cat " + sys_touch_wake_files[idxTwakeFile]);
				if (!tval2.equals("")){
					// "0" or "N" selects Disable and any other non-empty value selects Enable.
					if (tval2.trim().equals("0") || tval2.trim().equals("N"))
					{
						idx_twake = 0;
					}else{
						idx_twake = 1;
					}
				}
				
				spinList = new ArrayList<String>();
				for (int i=0; i<touch_wake.length; i++){
					spinList.add(touch_wake[i]);
				}
				spinner_twake = (Spinner)findViewById(R.id.spinnerA3);
				adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_twake.setAdapter(adapter);
				spinner_twake.setSelection(idx_twake);
				
				TextView txloc = (TextView)findViewById(R.id.txtValA3);
				txloc.setText(touch_wake_titles[idxTwakeFile]);
				
				idx_twake_delay = -1;
				for (int i=0; i<sys_touch_delay_files.length; i++){
					if (new File(sys_touch_delay_files[i]).exists())
					{
						idx_twake_delay = i;
						break;
					}
				}				
				
				if (idx_twake_delay >= 0){
					tval2 = Main.OCOM.ExcuteProcessResult("cat " + sys_touch_delay_files[idx_twake_delay]);
					// An empty or missing delay reads as 0.
					if (tval2 == null || tval2.trim().equals("")) { tval2 = "0"; }
					val_twake_delay = Integer.parseInt(tval2) / sys_touch_delay_unit;
					
					tv_twake_delay = (TextView)findViewById(R.id.txtValA32);
					tv_twake_delay.setText(String.valueOf(val_twake_delay));
					
					seekBar_twake_delay = (SeekBar)findViewById(R.id.seekBarA32);	            
					// For range {0, 120, 1} the bar has 120 positions, and a delay of 5 seconds
					// sets progress (5+0)/1 = 5.
					seekBar_twake_delay.setMax(sys_touch_delay_range[idx_twake_delay][1] - sys_touch_delay_range[idx_twake_delay][0]);    
					seekBar_twake_delay.setProgress((val_twake_delay + sys_touch_delay_range[idx_twake_delay][0]) / sys_touch_delay_range[idx_twake_delay][2]);
					seekBar_twake_delay.setOnSeekBarChangeListener(  
			    	        new OnSeekBarChangeListener() {
			    	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    	            	tv_twake_delay.setText(String.valueOf((seekBar_twake_delay.getProgress() + sys_touch_delay_range[idx_twake_delay][0]) * sys_touch_delay_range[idx_twake_delay][2]));  
			    	             }  
			              
			    	             public void onStartTrackingTouch(SeekBar seekBar) {  
			    	             }  
			    	             public void onStopTrackingTouch(SeekBar seekBar) {  
			    	             }  
			    	        });
				}else{
					seekBar_twake_delay = null;
					tv_twake_delay = null;
					
					layout = (LinearLayout)findViewById(R.id.wake_delay_layout);
					param = (LinearLayout.LayoutParams)layout.getLayoutParams();
					param.height = 0;
					layout.setLayoutParams(param);				
				}
				
			}else{
				spinner_twake = null;

				layout = (LinearLayout)findViewById(R.id.wake_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}
	
			idxFChargeFile = -1;			
			// Return value 3 selects the second fast-charge path and 4 the first. Any other value
			// leaves idxFChargeFile at -1 and hides the row.
			int ctidx = Main.OCOM.CheckBatteryChargeType();
			if (ctidx == 3){
				idxFChargeFile = 1;
			}else if (ctidx == 4){
				idxFChargeFile = 0;
			}
				
			if (idxFChargeFile >= 0)
			{
				String sfeatures = Main.OCOM.ExcuteProcessResult("cat " + sys_fast_charge_files[idxFChargeFile]);
				if (!sfeatures.equals("")){
					// As with fsync, only the off string for the chosen path means unchecked.
					if (fast_charge_put_chars[idxFChargeFile][0].equalsIgnoreCase(sfeatures.trim())){
						idx_fcharge = 0;
					}else{
						idx_fcharge = 1;
					}
				}
				
				spinList = new ArrayList<String>();
				for (int i=0; i<fast_charge.length; i++){
					spinList.add(fast_charge[i]);
				}
				check_fcharge = (CheckBox)findViewById(R.id.checkA1);
				check_fcharge.setChecked(idx_fcharge == 0 ? false : true);
			}else{
				check_fcharge = null;
				
				layout = (LinearLayout)findViewById(R.id.charge_layout);
				param = (LinearLayout.LayoutParams)layout.getLayoutParams();
				param.height = 0;
				layout.setLayoutParams(param);				
			}			
			
	        // The first button applies with flag true and the second with flag false; in
	        // applySystem false also saves boot scripts. The third button closes the screen
	        // without writing anything.
	        Button btn = (Button)findViewById(R.id.btn91);
	        btn.setOnClickListener(new OnClickListener() {	            
				@Override
				public void onClick(View v) {		
					applyMain(true);
				}
			});
	        
	        Button btn2 = (Button)findViewById(R.id.btn92);
	        btn2.setOnClickListener(new OnClickListener() {	            
				@Override
				public void onClick(View v) {		
					applyMain(false);
				}
			});
	
	        Button btncancel = (Button)findViewById(R.id.btn93);
	        btncancel.setOnClickListener(new OnClickListener() {	            
				@Override
				public void onClick(View v) {		
					finish();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
			showAlert(e.toString());
		}
	}

	/**
	 * Tests whether a path exists by running a tiny shell test. It writes the script into the app
	 * files directory with FileWriter, makes it executable through su and busybox chmod, waits for
	 * that shell, then runs the script through Main.OCOM. Returns true only when the output equals
	 * "exist" ignoring case, and any exception gives false. Needs the static context set by
	 * onCreate.
	 */
	public static boolean checkExistSU(String fullPathOrFile)
	{
		boolean rstFlag = false;
		
		Process p = null;
		DataOutputStream os = null;
		try {
			
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			String tmpScriptFile = context.getFilesDir().getAbsolutePath() + "/" + "zramcheck.sh";
			StringBuffer cmdBuff = null;

			cmdBuff = new StringBuffer();			
			cmdBuff.append("#!/system/bin/sh" + "\n");
			cmdBuff.append("" + "\n");
			cmdBuff.append("if [ -e " + fullPathOrFile + " ]; then" + "\n");
			cmdBuff.append("\techo \"exist\"" + "\n");
			cmdBuff.append("else" + "\n");
			cmdBuff.append("\techo \"none\"" + "\n");
			cmdBuff.append("fi" + "\n");
			cmdBuff.append("" + "\n");
			
			BufferedWriter bufferedWriter = null;				
			bufferedWriter = new BufferedWriter(new FileWriter(tmpScriptFile));
			bufferedWriter.write(cmdBuff.toString());
			bufferedWriter.close();

			os.write((Common.BusyBoxFilePath + " chmod 0777 " + tmpScriptFile + "\n").getBytes());
			os.writeBytes("sync\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();			
			// Waiting here ensures the chmod has run before the script is executed.
			Main.OCOM.processWaitFor(p);

			String ZramExist = "";
			ZramExist = Main.OCOM.ExcuteProcessResult("/system/bin/sh " + tmpScriptFile);
			if (ZramExist.equalsIgnoreCase("exist"))
			{
				rstFlag = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			rstFlag = false;
		}finally {
			// Destroying the process and closing the stream again is harmless after the normal
			// exit, and it also covers the exception path.
			try{
				if (p != null) { p.destroy(); }
				if (os != null) { os.close(); }
			}catch(Exception e){
			}
		}
		
		return rstFlag;
	}

	/**
	 * All showAlert overloads end in a dialog whose only button dismisses it; forms without a
	 * title use "Notification".
	 */
	public void showAlert(String msg)
    {
		showAlert("Notification", msg);
    }

	public void showAlert(String title, String msg)
    {
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		})
		.show();
    }

	public void showAlert(int resid)
    {
		showAlert("Notification", resid);
    }

    /**
     * Both resource ids are resolved to strings before the dialog is built.
     */
    public void showAlert(int titid, int resid)
    {
    	showAlert(this.getString(titid), resid);
    }

    public void showAlert(String tit, int resid)
    {
		new AlertDialog.Builder(this)
		.setTitle(tit)
		.setMessage(this.getString(resid))
		.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		})
		.show();
    }
	
	/**
	 * Builds the list of settings shown before applying. For each present feature it compares the
	 * widget with its baseline. With tmpFlag true only settings that differ are listed; with false
	 * every present setting is listed. Frequency sections reject a minimum above the maximum with
	 * an alert and return, and nothing is written here.
	 */
	private void applyMain(boolean tmpFlag)
	{
		try{
			
			String chgMsg = "";
			
			if (spinner_wsmin.getSelectedItemPosition() != idx_wscal_min)
			{
				// Labels are parsed back by stripping the unit: "1200MHz" and "800MHz" give 1200 >
				// 800, which shows twk_message_011 and stops.
				if (Long.parseLong(spinner_wsmin.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")) >
					Long.parseLong(spinner_wsmax.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")))
				{
					showAlert(R.string.twk_message_011);
					return;
				}
				
				if (!chgMsg.equals("")){ chgMsg += "\n"; }
				chgMsg += "CPU Scaling Freq Min = " + spinner_wsmin.getSelectedItem().toString();
			}else{
				if (!tmpFlag){ 
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "CPU Scaling Freq Min = " + spinner_wsmin.getSelectedItem().toString();
				}
			}

			if (spinner_wsmax.getSelectedItemPosition() != idx_wscal_max)
			{
				// Same comparison as for the minimum, checked when the maximum changed, with its
				// own message.
				if (Long.parseLong(spinner_wsmin.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")) >
					Long.parseLong(spinner_wsmax.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")))
				{
					showAlert(R.string.twk_message_012);
					return;
				}
				if (!chgMsg.equals("")){ chgMsg += "\n"; }
				chgMsg += "CPU Working Freq Max = " + spinner_wsmax.getSelectedItem().toString();
			}else{
				if (!tmpFlag){ 
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "CPU Working Freq Max = " + spinner_wsmax.getSelectedItem().toString();
				}
			}
			
			if (spinner_gov.getSelectedItemPosition() != idx_governor)
			{
				if (!chgMsg.equals("")){ chgMsg += "\n"; }
				chgMsg += "CPU Governor = " + spinner_gov.getSelectedItem().toString();
			}else{
				if (!tmpFlag){ 
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "CPU Governor = " + spinner_gov.getSelectedItem().toString();
				}
			}

			if (spinner_sched.getSelectedItemPosition() != idx_scheduler)
			{
				if (!chgMsg.equals("")){ chgMsg += "\n"; }
				chgMsg += "I/O Scheduler = " + spinner_sched.getSelectedItem().toString();
			}else{
				if (!tmpFlag){ 
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "I/O Scheduler = " + spinner_sched.getSelectedItem().toString();
				}
			}

			if (spinner_ssmin != null && spinner_ssmax != null)
			{
				if (spinner_ssmin.getSelectedItemPosition() != idx_sscal_min)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "CPU Suspend Freq Min = " + spinner_ssmin.getSelectedItem().toString();

					// The label is appended before validation, but the return discards the whole
					// list anyway.
					if (Long.parseLong(spinner_ssmin.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")) >
						Long.parseLong(spinner_ssmax.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")))
					{
						showAlert(R.string.twk_message_011);
						return;
					}
					
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "CPU Suspend Freq Min = " + spinner_ssmin.getSelectedItem().toString();
					}
				}

				if (spinner_ssmax.getSelectedItemPosition() != idx_sscal_max)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "CPU Suspend Freq Max = " + spinner_ssmax.getSelectedItem().toString();

					if (Long.parseLong(spinner_ssmin.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")) >
						Long.parseLong(spinner_ssmax.getSelectedItem().toString().trim().replace(scalDisplayUnit, "")))
					{
						showAlert(R.string.twk_message_012);
						return;
					}

				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "CPU Suspend Freq Max = " + spinner_ssmax.getSelectedItem().toString();
					}
				}
			}

			if (seekBar_susdelay != null)
			{
				// The label holds what the seek bar listener last wrote, or the value read at load
				// if the bar never moved.
				int curr_delay = Integer.parseInt(tv_susdelay.getText().toString());
				if (idx_suspdelay != curr_delay)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "Front Buffer Early Suspend Delay = " + curr_delay;
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "Front Buffer Early Suspend Delay = " + curr_delay;
					}
				}
			}
			
			if (spinner_idle_mode != null)
			{
				if (spinner_idle_mode.getSelectedItemPosition() != idx_idle_mode)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "CPU Idle Mode = " + spinner_idle_mode.getSelectedItem().toString();
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "CPU Idle Mode = " + spinner_idle_mode.getSelectedItem().toString();
					}
				}				
			}			

			if (spinner_multicore != null)
			{
				if (spinner_multicore.getSelectedItemPosition() != idx_multicore)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "Multicore Power Saving = " + spinner_multicore.getSelectedItem().toString();
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "Multicore Power Saving = " + spinner_multicore.getSelectedItem().toString();
					}
				}
			}
			
			if (spinner_gentle != null)
			{		
				if (spinner_gentle.getSelectedItemPosition() != idx_schedgentle)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					// Position 0 shows Disable and 1 shows Enable, matching the order of
					// gentle_fairs.
					chgMsg += "NO_GENTLE_FAIR_SLEEPERS = " + ((spinner_gentle.getSelectedItemPosition()==0) ? "Disable" : "Enable");
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "NO_GENTLE_FAIR_SLEEPERS = " + ((spinner_gentle.getSelectedItemPosition()==0) ? "Disable" : "Enable");
					}
				}				
			}

			if (check_dyfsync != null)
			{
				// A checked box maps to 1, matching the baselines stored as 0/1.
				int chk2 = (check_dyfsync.isChecked() == true) ? 1 : 0;
				if (chk2 != idx_dyfsync)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "Dynamic FSYNC = " + (dynamic_fsync[chk2]);
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "Dynamic FSYNC = " + (dynamic_fsync[chk2]);						
					}
				}				
			}
			
			if (check_iplug != null)
			{
				int chk21 = (check_iplug.isChecked() == true) ? 1 : 0;
				if (chk21 != idx_iplug)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "Intelli-Plug = " + (check_iplug.isChecked() ? "Enable" : "Disable");
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "Intelli-Plug = " + (check_iplug.isChecked() ? "Enable" : "Disable");
					}
				}
			}
				
			if (check_zram != null)
			{
				int chk22 = (check_zram.isChecked() == true) ? 1 : 0;
				if (chk22 != idx_zram)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "ZRAM = " + (check_zram.isChecked() ? "Enable" : "Disable");
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "ZRAM = " + (check_zram.isChecked() ? "Enable" : "Disable");
					}
				}
			}
			
			if (spinner_tcp_con != null)
			{
				if (spinner_tcp_con.getSelectedItemPosition() != idx_tcp_con)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "TCP Congestion = " + spinner_tcp_con.getSelectedItem().toString();
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "TCP Congetstion = " + spinner_tcp_con.getSelectedItem().toString();
					}
				}				
			}
			
			if (spinner_gpumclk != null)
			{
				if (spinner_gpumclk.getSelectedItemPosition() != idx_gpumclk)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "GPU Max Clock = " + spinner_gpumclk.getSelectedItem().toString();
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "GPU Max Clock = " + spinner_gpumclk.getSelectedItem().toString();
					}
				}
			}
			
			if (spinner_twake != null)
			{
				if (spinner_twake.getSelectedItemPosition() != idx_twake)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "Touch-Wake(" + touch_wake_titles[idxTwakeFile] + ") = " + spinner_twake.getSelectedItem().toString();
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "Touch-Wake(" + touch_wake_titles[idxTwakeFile] + ") = " + spinner_twake.getSelectedItem().toString();
					}
				}
				
				// The delay is listed only while the spinner is at Enable, position 1; applySystem
				// uses the same test before writing it.
				if (seekBar_twake_delay != null && spinner_twake.getSelectedItemPosition() > 0)
				{
					int curr_delay = Integer.parseInt(tv_twake_delay.getText().toString());
					if (val_twake_delay != curr_delay)
					{
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "Delay(Seconds) = " + curr_delay;
					}else{
						if (!tmpFlag){ 
							if (!chgMsg.equals("")){ chgMsg += "\n"; }
							chgMsg += "Delay(Seconds) = " + curr_delay;
						}
					}
				}
			}

			if (check_fcharge != null)
			{
				int chk3 = (check_fcharge.isChecked() == true) ? 1 : 0;
				if (chk3 != idx_fcharge)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "Fast Charge = " + (check_fcharge.isChecked() ? "Enable" : "Disable");
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "Fast Charge = " + (check_fcharge.isChecked() ? "Enable" : "Disable");
					}
				}				
			}

			if (seekBar_rahead1 != null)
			{
				// Compared in KB with the value read or last applied; the label is what will be
				// written.
				int curr_size = Integer.parseInt(tv_rahead1.getText().toString());
				if (idx_rahead1 != curr_size)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "READ AHEAD(internal) = " + curr_size + "KB";
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "READ AHEAD(internal) = " + curr_size + "KB";
					}
				}				
			}
			
			if (seekBar_rahead2 != null)
			{
				int curr_size = Integer.parseInt(tv_rahead2.getText().toString());
				if (idx_rahead2 != curr_size)
				{
					if (!chgMsg.equals("")){ chgMsg += "\n"; }
					chgMsg += "READ AHEAD(external) = " + curr_size + "KB";
				}else{
					if (!tmpFlag){ 
						if (!chgMsg.equals("")){ chgMsg += "\n"; }
						chgMsg += "READ AHEAD(external) = " + curr_size + "KB";
					}
				}				
			}
			
			// With tmpFlag true this test reduces to an empty list: nothing changed shows
			// twk_message_006, otherwise the change list dialog opens.
			if (tmpFlag) {
				if (!tmpFlag || chgMsg.equals(""))
				{
					showAlert(R.string.twk_message_006);
				}else{
					LayoutInflater li = getLayoutInflater();
			        View dview = li.inflate(R.layout.dialogview, null);

			        TextView tvbody = (TextView)dview.findViewById(R.id.txtBody);
			        tvbody.setText(chgMsg);
			        
			        AlertDialog.Builder AB = new AlertDialog.Builder(context);
					AB.setView(dview);
					AB.setTitle(R.string.twk_title_101);
					// Confirming passes the same flag on to applyConfirm; cancelling writes
					// nothing.
					AB.setPositiveButton(context.getString(R.string.okapply), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							applyConfirm(tmpFlag);
						}
					});	
					AB.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});	
					AB.show();
				}
			}else{
				// In this branch tmpFlag is false, so the condition never holds and the dialog
				// always opens with the full list.
				if (tmpFlag && chgMsg.equals(""))
				{
					showAlert(R.string.twk_message_006);
				}else{
					LayoutInflater li = getLayoutInflater();
			        View dview = li.inflate(R.layout.dialogview, null);

			        TextView tvbody = (TextView)dview.findViewById(R.id.txtBody);
			        tvbody.setText(chgMsg);
			        
			        AlertDialog.Builder AB = new AlertDialog.Builder(context);
					AB.setView(dview);
					AB.setTitle(R.string.twk_title_101);
					AB.setPositiveButton(context.getString(R.string.okapply), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							applyConfirm(tmpFlag);
						}
					});	
					AB.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});	
					AB.show();
				}				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			showAlert(e.toString());			
		}		
	}
	
	/**
	 * Second confirmation, with text twk_message_020 for a flag of true and twk_message_021 for
	 * false. On OK, applySystem runs on the UI thread and blocks until the root shell finishes,
	 * then the toast shows; an exception shows an alert instead.
	 */
	private void applyConfirm(boolean tmpFlag)
	{
		int msgId = 0;
		if (tmpFlag) {
			msgId = R.string.twk_message_020;
		}
		else {
			msgId = R.string.twk_message_021;
		}
				
		AlertDialog.Builder AB = new AlertDialog.Builder(this);			
		AB.setTitle(R.string.twk_title_102);
		AB.setMessage(msgId);
		AB.setPositiveButton(this.getString(R.string.okapply), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					applySystem(tmpFlag);
					Toast.makeText(context, R.string.twk_message_009, Toast.LENGTH_SHORT).show();	
				}catch(Exception e){
					e.printStackTrace();
					showAlert(e.toString());			
				}									
			}
		});		
		AB.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AB.show();
	}
	
	/**
	 * Writes every present setting through one root shell with no change comparison. After the CPU
	 * policy and scheduler calls it remounts /system read-write and echoes each value into its
	 * file. With tmpFlag false it also regenerates the matching boot script through echo lines,
	 * then remounts /system read-only. Covers fewer features than applySystem: no zram, TCP, GPU
	 * or touch-wake sections.
	 */
	private void applySystemSU(boolean tmpFlag) throws Exception
	{
		Process p = null;
		DataOutputStream os = null;		
		String[] scriptFiles = Common.AllScriptFiles;
		boolean pFlag = false;
		boolean osFlag = false;
				
		try
		{
			String min = "";
			String max = "";
			idx_wscal_min = spinner_wsmin.getSelectedItemPosition();
			min = spinner_wsmin.getSelectedItem().toString().trim();
			min = min.replace(scalDisplayUnit, "");
			min = String.valueOf(Long.parseLong(min) * scalDevideNum);

			idx_wscal_max = spinner_wsmax.getSelectedItemPosition();
			max = spinner_wsmax.getSelectedItem().toString().trim();
			max = max.replace(scalDisplayUnit, "");
			max = String.valueOf(Long.parseLong(max) * scalDevideNum);

			idx_governor = spinner_gov.getSelectedItemPosition();
			
			// Same as applySystem: if the CPU policy or scheduler step fails, the apply stops with
			// an error and no root shell is started.
			boolean rstFlag = Main.OSYS.ExecuteCPUPolicyOnlyScript(
					false, spinner_gov.getSelectedItem().toString(), 
					min, max, tmpFlag, true, false);
			
			if (!rstFlag){
				throw new Exception(getString(R.string.messsage1004));
			}
							
			idx_scheduler = spinner_sched.getSelectedItemPosition();
			rstFlag = Main.OSYS.ExecuteSchedulerScript(spinner_sched.getSelectedItem().toString(), !tmpFlag);
			if (!rstFlag){
				throw new Exception(getString(R.string.messsage1004));
			}			
									
			// The shell starts only after both Main.OSYS calls succeed. pFlag and osFlag record
			// that, so finally only touches objects that exist.
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			pFlag = true;
			osFlag = true;
	
			// Remounts /system, which the next remount at the end makes read-only again, and
			// /data; the later script writes depend on these being writable.
			os.write((Common.BusyBoxFilePath + " mount -o rw,remount /system /system\n").getBytes("UTF-8"));			
			os.write((Common.BusyBoxFilePath + " mount -o remount,rw /data\n").getBytes("UTF-8"));
						
			String tmpScriptFile = "";
			if (spinner_ssmin != null && spinner_ssmax != null)
			{
				idx_sscal_min = spinner_ssmin.getSelectedItemPosition();
				min = spinner_ssmin.getSelectedItem().toString().trim();
				min = min.replace(scalDisplayUnit, "");
				min = String.valueOf(Long.parseLong(min) * scalDevideNum);
	
				idx_sscal_max = spinner_ssmax.getSelectedItemPosition();
				max = spinner_ssmax.getSelectedItem().toString().trim();
				max = max.replace(scalDisplayUnit, "");
				max = String.valueOf(Long.parseLong(max) * scalDevideNum);
				
				os.write((Common.BusyBoxFilePath + " echo " + min + " > " + sys_cpu_sscalmin_file + "\n").getBytes("UTF-8"));
				os.write((Common.BusyBoxFilePath + " echo " + max + " > " + sys_cpu_sscalmax_file + "\n").getBytes("UTF-8"));
	
				if (!tmpFlag)
				{
					// The two suspend values share one script file, scriptFiles[13]. It is rebuilt
					// from nothing with rm -f and echo, giving a shebang, a blank line, two echo
					// lines, a blank line, root ownership and mode 0755.
					tmpScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[13];
		
					os.write((Common.BusyBoxFilePath + " rm -f " + tmpScriptFile + "\n").getBytes());
					os.write(("echo \"#!/system/bin/sh\" > " + tmpScriptFile + "\n").getBytes());
					os.write(("echo \"\" >> " + tmpScriptFile + "\n").getBytes());
					os.write(("echo \"echo " + min + " > " + sys_cpu_sscalmin_file + "\" >> " + tmpScriptFile + "\n").getBytes());										
					os.write(("echo \"echo " + max + " > " + sys_cpu_sscalmax_file + "\" >> " + tmpScriptFile + "\n").getBytes());
					os.write(("echo \"\" >> " + tmpScriptFile + "\n").getBytes());
					os.write((Common.BusyBoxFilePath + " chmod 0755 " + tmpScriptFile + "\n").getBytes());
					os.write((Common.BusyBoxFilePath + " chown 0.0 " + tmpScriptFile + "\n").getBytes());				
				}
			}

			if (check_iplug != null)
			{
				idx_iplug = (check_iplug.isChecked() ? 1 : 0);
				// The live value and the script use 0 or 1, taken from the checkbox.
				os.write((Common.BusyBoxFilePath + " echo " + idx_iplug + " > "+sys_intelli_plug_file+"\n").getBytes("UTF-8"));
				if (!tmpFlag) {
					makeScriptFileSU(os, scriptFiles[18], idx_iplug+"", sys_intelli_plug_file);
				}				
			}
			
			if (spinner_gentle != null)
			{
				idx_schedgentle = spinner_gentle.getSelectedItemPosition();
				String workStr = gentle_fairs[idx_schedgentle];
	
				os.write((Common.BusyBoxFilePath + " echo " + workStr + " > "+sys_sched_features_file+"\n").getBytes("UTF-8"));
				if (!tmpFlag) {
					makeScriptFileSU(os, scriptFiles[8], workStr, sys_sched_features_file);				
				}
			}

			if (spinner_idle_mode != null)
			{
				idx_idle_mode = spinner_idle_mode.getSelectedItemPosition();
				
				os.write((Common.BusyBoxFilePath + " echo " + idx_idle_mode + " > "+sys_idle_mode_file+"\n").getBytes("UTF-8"));
				if (!tmpFlag) {
					makeScriptFileSU(os, scriptFiles[9], idx_idle_mode+"", sys_idle_mode_file);				
				}
			}

			if (spinner_multicore != null)
			{
				idx_multicore = spinner_multicore.getSelectedItemPosition();
				
				os.write((Common.BusyBoxFilePath + " echo " + idx_multicore + " > "+sys_multicore_file+"\n").getBytes("UTF-8"));
				if (!tmpFlag) {
					makeScriptFileSU(os, scriptFiles[10], idx_multicore+"", sys_multicore_file);				
				}
			}

			if (check_dyfsync != null)
			{
				idx_dyfsync = (check_dyfsync.isChecked() ? 1 : 0);
				
				os.write((Common.BusyBoxFilePath + " echo " + dynamic_fsync_put_chars[idxFsyncFile][idx_dyfsync] + " > " + sys_dynamic_fsync_files[idxFsyncFile] + "\n").getBytes("UTF-8"));
				if (!tmpFlag) {
					makeScriptFileSU(os, scriptFiles[11], dynamic_fsync_put_chars[idxFsyncFile][idx_dyfsync], sys_dynamic_fsync_files[idxFsyncFile]);				
				}
			}			
			
			if (seekBar_susdelay != null)
			{				
				idx_suspdelay = Integer.parseInt(tv_susdelay.getText().toString());
				os.write((Common.BusyBoxFilePath + " echo " + idx_suspdelay + " > " + sys_suspend_delay_file + "\n").getBytes("UTF-8"));
				if (!tmpFlag) {
					makeScriptFileSU(os, scriptFiles[12], idx_suspdelay+"", sys_suspend_delay_file);
				}				
			}
			
			if (check_fcharge != null)
			{
				idx_fcharge = (check_fcharge.isChecked() ? 1 : 0);
				os.write((Common.BusyBoxFilePath + " echo " + dynamic_fsync_put_chars[idxFChargeFile][idx_fcharge] + " > " + sys_fast_charge_files[idxFChargeFile] + "\n").getBytes("UTF-8"));
				if (!tmpFlag) {
					makeScriptFileSU(os, scriptFiles[15], fast_charge_put_chars[idxFChargeFile][idx_fcharge], sys_fast_charge_files[idxFChargeFile]);				
				}
			}
			
			// Both read-ahead values go into the one script, scriptFiles[14], and a device whose
			// bar is absent contributes no line.
			if (seekBar_rahead1 != null || seekBar_rahead2 != null)
			{				
				if (seekBar_rahead1 != null){
					idx_rahead1 = Integer.parseInt(tv_rahead1.getText().toString());
					os.write((Common.BusyBoxFilePath + " echo " + idx_rahead1 + " > " + sys_read_ahead_file1 + "\n").getBytes("UTF-8"));
				}
				if (seekBar_rahead2 != null){
					idx_rahead2 = Integer.parseInt(tv_rahead2.getText().toString());
					os.write((Common.BusyBoxFilePath + " echo " + idx_rahead2 + " > " + sys_read_ahead_file2 + "\n").getBytes("UTF-8"));
				}
				
				if (!tmpFlag) {
					tmpScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[14];
		
					os.write((Common.BusyBoxFilePath + " rm -f " + tmpScriptFile + "\n").getBytes());
					os.write(("echo \"#!/system/bin/sh\" > " + tmpScriptFile + "\n").getBytes());
					os.write(("echo \"\" >> " + tmpScriptFile + "\n").getBytes());
					if (seekBar_rahead1 != null){
						os.write(("echo \"echo " + idx_rahead1 + " > " + sys_read_ahead_file1 + "\" >> " + tmpScriptFile + "\n").getBytes());					
					}
					if (seekBar_rahead2 != null){
						os.write(("echo \"echo " + idx_rahead2 + " > " + sys_read_ahead_file2 + "\" >> " + tmpScriptFile + "\n").getBytes());
					}
					os.write(("echo \"\" >> " + tmpScriptFile + "\n").getBytes());
					os.write((Common.BusyBoxFilePath + " chmod 0755 " + tmpScriptFile + "\n").getBytes());
					os.write((Common.BusyBoxFilePath + " chown 0.0 " + tmpScriptFile + "\n").getBytes());
				}
			}
			
			// /system is made read-only again before exit; /data is left as remounted.
			// processWaitFor blocks until the shell has run every queued command.
			os.write((Common.BusyBoxFilePath + " mount -o ro,remount /system /system\n").getBytes("UTF-8"));
			os.writeBytes("sync\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			Main.OCOM.processWaitFor(p);
			
		}catch (Exception e) {
			throw e;
		}finally {
			try{
				if (pFlag) { p.destroy(); }
				if (osFlag) { os.close();	}
			}catch(Exception e){
			}
		}		
	}

	/**
	 * Emits shell commands that make the root shell itself rebuild a one-line boot script. For val
	 * "1" and a file F, the script gets a shebang, a blank line, the line echo 1 > F and a
	 * trailing blank line, then mode 0755 and owner 0.0. Nothing runs until the shell reads the
	 * stream.
	 */
	private void makeScriptFileSU(DataOutputStream os, String scriptFileName, String val, String sysFileName) throws Exception
	{
		try
		{
			String tmpScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFileName;
			os.write((Common.BusyBoxFilePath + " rm -f " + tmpScriptFile + "\n").getBytes());
			os.write(("echo \"#!/system/bin/sh\" > " + tmpScriptFile + "\n").getBytes());
			os.write(("echo \"\" >> " + tmpScriptFile + "\n").getBytes());
			os.write(("echo \"echo " + val + " > " + sysFileName + "\" >> " + tmpScriptFile + "\n").getBytes());
			os.write(("echo \"\" >> " + tmpScriptFile + "\n").getBytes());
			os.write((Common.BusyBoxFilePath + " chmod 0755 " + tmpScriptFile + "\n").getBytes());
			os.write((Common.BusyBoxFilePath + " chown 0.0 " + tmpScriptFile + "\n").getBytes());
		}catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Delegates with selfCmdFlag false, so each value is wrapped in an echo to its file.
	 */
	private void makeScriptFile(String scriptFileName, String[] values, String[] sysFileNames, boolean nowFlag, DataOutputStream os, boolean diffFlag) throws Exception
	{
		try
		{
			makeScriptFile(scriptFileName, values, sysFileNames, nowFlag, os, diffFlag, false);
		}catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Two passes over parallel arrays. First, each non-blank value is sent to the root shell
	 * immediately, but only when diffFlag is set. Second, unless nowFlag is set, a boot script
	 * with every non-blank value is written. With selfCmdFlag each value is a whole command and
	 * sysFileNames only sets the count.
	 */
	private void makeScriptFile(String scriptFileName, String[] values, String[] sysFileNames, boolean nowFlag, DataOutputStream os, boolean diffFlag, boolean selfCmdFlag) throws Exception
	{
		try
		{
			int i = 0;
			// The loop is bounded by sysFileNames.length, so values must be at least as long. Null
			// or blank entries are skipped, which lets callers leave a slot empty.
			for (i=0; i<sysFileNames.length; i++) {
				if (values[i] != null && !values[i].trim().equals("") && diffFlag) {
					if (selfCmdFlag) {
						os.write((values[i] + "\n").getBytes());
					}else {
						os.write(("echo \"" + values[i] + "\" > " + sysFileNames[i] + "\n").getBytes());
					}
				}
			}			
			
			if (!nowFlag) {			
				// The script lists all non-blank values whatever diffFlag is, so it reflects the
				// full current state of the group. It is written from the app process with
				// FileWriter, so the directory must be writable without root, or an IOException
				// propagates to the caller.
				String tmpScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFileName;
				
				StringBuffer cmdBuff = null;
				
				cmdBuff = new StringBuffer();
				cmdBuff.append("#!/system/bin/sh" + "\n");
				cmdBuff.append("" + "\n");
				for (i=0; i<sysFileNames.length; i++) {
					if (values[i] != null && !values[i].trim().equals("")) {
						if (selfCmdFlag) {
							cmdBuff.append(values[i] + "\n");
						}else {
							cmdBuff.append("echo \"" + values[i] + "\" > " + sysFileNames[i] + "\n");
						}
					}
				}
				cmdBuff.append("" + "\n");
					
				BufferedWriter bufferedWriter = null;				
				bufferedWriter = new BufferedWriter(new FileWriter(tmpScriptFile));
				bufferedWriter.write(cmdBuff.toString());
				bufferedWriter.close();
				
				// chmod runs once through Main.OCOM right away and again inside the root shell,
				// where it executes when the shell reaches that line.
				Main.OCOM.ExcuteProcessResult(Common.BusyBoxFilePath + " chmod 0777 " + tmpScriptFile);
				os.write((Common.BusyBoxFilePath + " chmod 0777 " + tmpScriptFile + "\n").getBytes());
			}
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The apply path actually used from the confirm dialog. CPU policy and I/O scheduler go
	 * through Main.OSYS first. If either returns false the method throws before any other setting
	 * is written, so the caller shows an alert and no success toast. Every other setting then follows the same pattern: compare the widget with its
	 * stored baseline to set diffFlag, store the new value as the baseline, then call
	 * makeScriptFile.
	 */
	private void applySystem(boolean tmpFlag) throws Exception
	{
		Process p = null;
		DataOutputStream os = null;
		
		String[] values = null;
		String[] sysfiles = null;
		String[] scriptFiles = Common.AllScriptFiles;
		
		try
		{
			// The root shell is started first and fed commands throughout. It runs them as it
			// reads its input, and the final processWaitFor after exit waits for all of them.
			p = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(p.getOutputStream());
			
			String min = "";
			String max = "";
			
			// Frequency labels convert back to file units: "1512MHz" gives 1512 × 1000 =
			// "1512000".
			idx_wscal_min = spinner_wsmin.getSelectedItemPosition();
			min = spinner_wsmin.getSelectedItem().toString().trim();
			min = min.replace(scalDisplayUnit, "");
			min = String.valueOf(Long.parseLong(min) * scalDevideNum);

			idx_wscal_max = spinner_wsmax.getSelectedItemPosition();
			max = spinner_wsmax.getSelectedItem().toString().trim();
			max = max.replace(scalDisplayUnit, "");
			max = String.valueOf(Long.parseLong(max) * scalDevideNum);
			
			idx_governor = spinner_gov.getSelectedItemPosition();
			
			boolean rstFlag = Main.OSYS.ExecuteCPUPolicyOnlyScript(
					false, spinner_gov.getSelectedItem().toString(), 
					min, max, tmpFlag, true, false);
			
			if (!rstFlag){
				throw new Exception(getString(R.string.messsage1004));
			}
							
			idx_scheduler = spinner_sched.getSelectedItemPosition();
			rstFlag = Main.OSYS.ExecuteSchedulerScript(spinner_sched.getSelectedItem().toString(), !tmpFlag);
			if (!rstFlag){
				throw new Exception(getString(R.string.messsage1004));
			}			

			// diffFlag is reused and reassigned at the start of each section, so it only carries
			// that section's comparison.
			boolean diffFlag = false;
			if (spinner_ssmin != null && spinner_ssmax != null)
			{
				// Either suspend value changing marks the pair changed, and both values are then
				// written live.
				if (idx_sscal_min == spinner_ssmin.getSelectedItemPosition()){
					diffFlag = false;
				}else{
					diffFlag = true;
				}				
				idx_sscal_min = spinner_ssmin.getSelectedItemPosition();
				min = spinner_ssmin.getSelectedItem().toString().trim();
				min = min.replace(scalDisplayUnit, "");
				min = String.valueOf(Long.parseLong(min) * scalDevideNum);			
				
				if (!diffFlag)
				{
					if (idx_sscal_max == spinner_ssmax.getSelectedItemPosition()){
						diffFlag = false;
					}else{
						diffFlag = true;
					}
				}
				idx_sscal_max = spinner_ssmax.getSelectedItemPosition();
				max = spinner_ssmax.getSelectedItem().toString().trim();
				max = max.replace(scalDisplayUnit, "");
				max = String.valueOf(Long.parseLong(max) * scalDevideNum);			
				
				values = new String[2];
				sysfiles = new String[2];
				values[0] = min; sysfiles[0] = sys_cpu_sscalmin_file;
				values[1] = max; sysfiles[1] = sys_cpu_sscalmax_file;
				makeScriptFile(scriptFiles[13], values, sysfiles, tmpFlag, os, diffFlag);
			}
			
			if (spinner_gentle != null)
			{
				if (idx_schedgentle == spinner_gentle.getSelectedItemPosition()){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_schedgentle = spinner_gentle.getSelectedItemPosition();
				// The feature name itself, e.g. "NO_GENTLE_FAIR_SLEEPERS", is what gets written to
				// sched_features.
				String workStr = gentle_fairs[idx_schedgentle];					
				
				values = new String[1];
				sysfiles = new String[1];
				values[0] = workStr; sysfiles[0] = sys_sched_features_file;			
				makeScriptFile(scriptFiles[8], values, sysfiles, tmpFlag, os, diffFlag);			
			}
			
			if (spinner_idle_mode != null)
			{
				if (idx_idle_mode == spinner_idle_mode.getSelectedItemPosition()){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_idle_mode = spinner_idle_mode.getSelectedItemPosition();
								
				values = new String[1];
				sysfiles = new String[1];
				// The spinner position is the value written, matching how setInitial read it.
				values[0] = idx_idle_mode+""; sysfiles[0] = sys_idle_mode_file;			
				makeScriptFile(scriptFiles[9], values, sysfiles, tmpFlag, os, diffFlag);							
			}

			if (spinner_multicore != null)
			{
				if (idx_multicore == spinner_multicore.getSelectedItemPosition()){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_multicore = spinner_multicore.getSelectedItemPosition();
				
				values = new String[1];
				sysfiles = new String[1];
				values[0] = idx_multicore+""; sysfiles[0] = sys_multicore_file;			
				makeScriptFile(scriptFiles[10], values, sysfiles, tmpFlag, os, diffFlag);
			}

			if (check_iplug != null)
			{
				if (idx_iplug == (check_iplug.isChecked() ? 1 : 0)){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_iplug = (check_iplug.isChecked() ? 1 : 0);
				
				values = new String[1];
				sysfiles = new String[1];
				values[0] = idx_iplug+""; sysfiles[0] = sys_intelli_plug_file;			
				makeScriptFile(scriptFiles[18], values, sysfiles, tmpFlag, os, diffFlag);			
			}			

			// The zram values are complete commands (selfCmdFlag true), and sysfiles stays all
			// null since only its length of 4 is used. Turning swap off fills two slots, and the
			// null slots are skipped.
			if (check_zram != null)
			{
				if (idx_zram == (check_zram.isChecked() ? 1 : 0)){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_zram = (check_zram.isChecked() ? 1 : 0);
				
				values = new String[4];
				sysfiles = new String[4];
				
				if (idx_zram == 0) {
					values[0] = Common.BusyBoxFilePath + " swapoff " + dev_zram_file;
					values[1] = Common.BusyBoxFilePath + " echo 1 > " + sys_zram_file + "/reset"; 					
				}else {
					// Example: MemTotal 1900000 kB gives 1900000 × 1024 / 10 = 194560000. An empty
					// read gives 0.
					String RamSize = Main.OCOM.ExcuteProcessResultArray(Common.BusyBoxFilePath + " awk '/MemTotal/ {print $2}' /proc/meminfo");
					if (RamSize == null || RamSize.trim().equals("")) { RamSize = "0"; }
					// a tenth of the total RAM, in bytes
					long ZRAM_SIZE = Long.parseLong(RamSize) * 1024L / 10L;
					
					// Order matters: reset first, then the size, then mkswap and swapon on the
					// device.
					values[0] = Common.BusyBoxFilePath + " echo 1 > " + sys_zram_file + "/reset";
					values[1] = Common.BusyBoxFilePath + " echo " + ZRAM_SIZE + " > " + sys_zram_file + "/disksize"; 					
					values[2] = Common.BusyBoxFilePath + " mkswap " + dev_zram_file + " &> /dev/null"; 					
					values[3] = Common.BusyBoxFilePath + " swapon " + dev_zram_file + " &> /dev/null"; 					
				}				
				
				makeScriptFile(scriptFiles[20], values, sysfiles, tmpFlag, os, diffFlag, true);
			}
			
			if (check_dyfsync != null)
			{
				if (idx_dyfsync == (check_dyfsync.isChecked() ? 1 : 0)){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_dyfsync = (check_dyfsync.isChecked() ? 1 : 0);
				
				values = new String[1];
				sysfiles = new String[1];
				// Writes the path-specific off/on string, e.g. "Y" for on when the second fsync
				// path is in use.
				values[0] = dynamic_fsync_put_chars[idxFsyncFile][idx_dyfsync]; sysfiles[0] = sys_dynamic_fsync_files[idxFsyncFile];			
				makeScriptFile(scriptFiles[11], values, sysfiles, tmpFlag, os, diffFlag);
			}			
			
			if (spinner_tcp_con != null)
			{
				if (idx_tcp_con == spinner_tcp_con.getSelectedItemPosition()){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_tcp_con = spinner_tcp_con.getSelectedItemPosition();
				
				values = new String[1];
				sysfiles = new String[1];
				// The selected algorithm name goes to the current-algorithm file; the
				// available-list file is only read.
				values[0] = spinner_tcp_con.getSelectedItem().toString(); sysfiles[0] = sys_tcp_con_file2;			
				makeScriptFile(scriptFiles[22], values, sysfiles, tmpFlag, os, diffFlag);
			}
			
			if (seekBar_susdelay != null)
			{
				if (idx_suspdelay == Integer.parseInt(tv_susdelay.getText().toString())){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_suspdelay = Integer.parseInt(tv_susdelay.getText().toString());
				
				values = new String[1];
				sysfiles = new String[1];
				values[0] = idx_suspdelay+""; sysfiles[0] = sys_suspend_delay_file;			
				makeScriptFile(scriptFiles[12], values, sysfiles, tmpFlag, os, diffFlag);
			}			
					
			if (spinner_gpumclk != null)
			{
				if (idx_gpumclk == spinner_gpumclk.getSelectedItemPosition()){
					diffFlag = false;
				}else{
					diffFlag = true;
				}
				idx_gpumclk = spinner_gpumclk.getSelectedItemPosition();
				
				values = new String[1];
				sysfiles = new String[1];
				// MHz to Hz, e.g. 480 becomes 480000000.
				values[0] = (gpu_max_clocks[idx_gpumclk] * 1000 * 1000) + ""; sysfiles[0] = sys_gpu_mclock_file;			
				makeScriptFile(scriptFiles[16], values, sysfiles, tmpFlag, os, diffFlag);
			}
			
			if (spinner_twake != null)
			{
				if (idx_twake == spinner_twake.getSelectedItemPosition()){
					diffFlag = false;
				}else{
					diffFlag = true;
				}		
				idx_twake = spinner_twake.getSelectedItemPosition();

				values = new String[2];
				sysfiles = new String[2];
				// values[1] is filled only when the feature is set to Enable and a delay file
				// exists. Otherwise the null slot is skipped, and disabling leaves the delay file
				// untouched.
				values[0] = touch_wake_put_chars[idxTwakeFile][idx_twake];				
				sysfiles[0] = sys_touch_wake_files[idxTwakeFile];
				
				if (seekBar_twake_delay != null && spinner_twake.getSelectedItemPosition() > 0)
				{		
					int curr_delay = Integer.parseInt(tv_twake_delay.getText().toString());
					// A changed delay marks the section changed even when the on/off choice is the
					// same, so both values are written.
					if (!diffFlag){
						if (val_twake_delay == curr_delay){
							diffFlag = false;
						}else{
							diffFlag = true;
						}
					}
					
					val_twake_delay = curr_delay;
					// Seconds back to file units: 5 becomes 5000.
					values[1] = (val_twake_delay * sys_touch_delay_unit) + "";
					sysfiles[1] = sys_touch_delay_files[idx_twake_delay];
				}
				
				makeScriptFile(scriptFiles[17], values, sysfiles, tmpFlag, os, diffFlag);
			}
			
			if (check_fcharge != null)
			{		
				if (idx_fcharge == (check_fcharge.isChecked() ? 1 : 0)){
					diffFlag = false;
				}else{
					diffFlag = true;
				}				
				idx_fcharge = (check_fcharge.isChecked() ? 1 : 0);
				
				values = new String[1];
				sysfiles = new String[1];
				// Uses the fast-charge string table for the path chosen in setInitial.
				values[0] = fast_charge_put_chars[idxFChargeFile][idx_fcharge]; sysfiles[0] = sys_fast_charge_files[idxFChargeFile];
				makeScriptFile(scriptFiles[15], values, sysfiles, tmpFlag, os, diffFlag);
			}
			
			if (seekBar_rahead1 != null || seekBar_rahead2 != null){
				values = new String[2];
				sysfiles = new String[2];
				if (seekBar_rahead1 != null){
					if (idx_rahead1 == Integer.parseInt(tv_rahead1.getText().toString())){
						diffFlag = false;
					}else{
						diffFlag = true;
					}
					idx_rahead1 = Integer.parseInt(tv_rahead1.getText().toString());
					values[0] = idx_rahead1+""; sysfiles[0] = sys_read_ahead_file1;
				}
				if (seekBar_rahead2 != null){
					if (!diffFlag){
						if (idx_rahead2 == Integer.parseInt(tv_rahead2.getText().toString())){
							diffFlag = false;
						}else{
							diffFlag = true;
						}						
					}
					idx_rahead2 = Integer.parseInt(tv_rahead2.getText().toString());
					values[1] = idx_rahead2+""; sysfiles[1] = sys_read_ahead_file2;				
				}
				// One script holds both read-ahead values, and a missing device leaves its slot
				// null so it is skipped.
				makeScriptFile(scriptFiles[14], values, sysfiles, tmpFlag, os, diffFlag);
			}
			
			// sync, then exit ends the shell's input; processWaitFor returns once every queued
			// write has run.
			os.writeBytes("sync\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			Main.OCOM.processWaitFor(p);
			
		}catch (Exception e) {
			throw e;
		}finally {
			try{
				// Runs on both paths; the close after a normal exit is repeated harmlessly, and
				// any error there is ignored.
				if (p != null) { p.destroy(); }
				if (os != null) { os.close();	}
			}catch(Exception e){
			}
		}
	}
}
