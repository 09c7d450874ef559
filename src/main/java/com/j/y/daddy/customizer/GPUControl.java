/*
 * Reads and changes GPU clock and voltage settings through kernel sysfs files, using a root shell
 * for the writes. onCreate checks for a set of marker files to pick a control type index. That
 * index selects the clock files, the spinner rows and the voltage file used by every later step.
 * initClockValues fills the clock spinners, and initVoltageList fills the voltage list. The two
 * apply buttons go through applyMain, applyConfirm and applySystem, then both loaders run again.
 * All state lives in static fields, so the loaders must run before applyMain or applySystem read
 * the spinner and voltage arrays.
 */
package com.j.y.daddy.customizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are static, so they are shared by every instance of this activity, and each
 * onCreate overwrites them.
 */
public class GPUControl extends Activity {
    
    /**
     * Shows the voltage rows: it is bound to mAdapter, which wraps listItem.
     */
    private static ListView ListBox = null;   
    
    /**
     * Set to this activity in onCreate and used by the click listeners, the adapters and the
     * dialogs. Because it is static, it points at the most recently created instance.
     */
    private static Context context = null;
    
    /**
     * initVoltageList clears and refills listItem, then notifies this adapter. applyMain reads the
     * rows back through the adapter's arSrc list.
     */
    private static VolListCntlAdapter mAdapter = null;
    /**
     * Must be created before the adapter, and before initVoltageList calls clear on it.
     */
    private static ArrayList<VolListItem> listItem = null;
    
    /**
     * Read only when no control type is found, to pick which of two alerts explains the failure.
     */
    private static final String sys_gpu_mclock_file = "/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/max_gpuclk";
    
    protected ProgressDialog progressDialog;
    
    /**
     * Holds -1 while onCreate is checking files. After that it is 0 to 3, and it indexes
     * clockFiles, voltageFiles and volt_Units. Type 0 uses a min/max frequency pair, type 1 uses
     * one module parameter file per step, and types 2 and 3 use a single file of title:clock
     * lines.
     */
    private static int GPUCtrlTypeIndex = 0;
    /**
     * True when the voltage file for the detected type exists. It decides whether the voltage list
     * is shown and whether applyMain builds a voltage string.
     */
    private static boolean GPUCtrlVolExist = false;
    
    /**
     * A space-separated voltage table, rebuilt by applyMain on each call. The confirm dialog's
     * listener reads this field when it is clicked.
     */
    private static String fApplyVolts = "";
    
    // The first existing file selects the control type (see ctrlTypes)
    private static String checkFiles[] = new String[] {
        "/sys/devices/system/gpu/freq_table",
        "/sys/class/misc/mali_control/clock_control",
        "/sys/class/misc/gpu_clock_control/gpu_control",
        "/sys/class/misc/gpu_control/gpu_clock_control",
        "/sys/module/mali/parameters/step0_clk"
        
    };
    
    /**
     * Parallel to checkFiles: entry i is the control type for checkFiles[i]. Both the mali_control
     * file and the step0_clk parameter map to type 1.
     */
    private static int ctrlTypes[] = new int[] {
		0,
		1,
		2,
		3,
		1
    };
    
    // Clock files per control type
    private static String clockFiles[][] = new String[][] {
        {
           "/sys/devices/system/gpu/min_freq",
           "/sys/devices/system/gpu/max_freq"   
        },
        {
            "/sys/module/mali/parameters/step0_clk",
            "/sys/module/mali/parameters/step1_clk",
            "/sys/module/mali/parameters/step2_clk",
            "/sys/module/mali/parameters/step3_clk",
            "/sys/module/mali/parameters/step4_clk",
            ""
        },
        {
            "/sys/class/misc/gpu_clock_control/gpu_control",
            "",
            "",
            "",
            "",
            ""
        },
        {
            "/sys/class/misc/gpu_control/gpu_clock_control",
            "",
            "",
            "",
            "",
            ""
        }       
    };
    /**
     * One row layout per spinner. These are filled only for types 1 to 3, and a row is hidden by
     * setting its height to 0.
     */
    private static LinearLayout[] layout_clocks = null;
    /**
     * Null for rows that have no control. applyMain and applySystem skip null entries.
     */
    private static Spinner[] spinner_clocks = null;
    /**
     * The spinner position that matched the value last read from the file. A spinner whose
     * selection differs from it counts as changed.
     */
    private static int[] spinner_index = null;
    
    /**
     * The same path as checkFiles[0]. It is read only for type 0.
     */
    private static String clockFreqFile = "/sys/devices/system/gpu/freq_table";
    /**
     * The type 0 spinner choices, split from a space-separated list in initClockValues.
     */
    private static String[] freqDefines = null;
    
    /**
     * Fixed choice lists for types 1 to 3. Row i always uses clockDefines[i], so each of the six
     * rows has its own range; for example, row 2 starts at 160.
     */
    private static String[][] clockDefines = new String[][] {
        {
            "54", "108", "160", "200", "266"
        },
        {
            "108", "160", "200", "266", "275", "300", "333", "350", "400"
        },
        {
            "160", "200", "266", "275", "300", "333", "350", "400", "440", "533", "600", "640"
        },
        {
            "200", "266", "275", "300", "333", "350", "400", "440", "533", "600", "640", "666", "700", "733"
        },
        {
            "54", "108", "160", "200", "266", "275", "300", "333", "350", "400", "440",
            "533", "600", "640", "666", "700", "733", "800"
        },
        {
            "54", "108", "160", "200", "266", "275", "300", "333", "350", "400", "440",
            "533", "600", "640", "666", "700", "733", "800"
        }       
    };
    
    /**
     * Appended to each spinner entry for display, and stripped again before a value is written.
     */
    private static String scalDisplayUnit = "MHz";
    
    // Voltage files per control type
    private static String[] voltageFiles = new String[] {
        "/sys/devices/system/gpu/volt_table",
        "/sys/class/misc/mali_control/voltage_control",
        "/sys/class/misc/gpu_voltage_control/gpu_control",
        "/sys/class/misc/gpu_control/gpu_voltage_control"
    };
    
    /**
     * Parallel to voltageFiles and indexed by control type. Each VolListItem receives it as its
     * display unit.
     */
    private static String[] volt_Units = new String[] {
      "mV",
      "uV",
      "uV",
      "uV"
    };
    
    /**
     * Parallel columns parsed from the voltage table. Both are reset to null at the start of each
     * initVoltageList call and rebuilt there.
     */
    private static String[] curr_clocks = null;
    private static String[] curr_volts = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {         
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.gpucontrol);
        setTitle(getString(R.string.app_name_gpu_ctrl));
        
        context = this;
        
        try {                        
            // -1 means no match. The first existing file in checkFiles order wins: if both
            // freq_table and step0_clk exist, the type is 0.
            GPUCtrlTypeIndex = -1;
            for (int i=0; i<checkFiles.length; i++) {
                if (new File(checkFiles[i]).exists()) {
                    GPUCtrlTypeIndex = ctrlTypes[i]; break;                    
                }
            }            
            // With no type found, build.prop is searched for 8960 and then 8660, and max_gpuclk is
            // read. Message 03 is shown only when a model matched and the clock file gave output;
            // otherwise message 02 is shown. The return is needed because finish does not stop
            // this method.
            if (GPUCtrlTypeIndex < 0) {
                String gmdl8960 = Main.OCOM.ExcuteProcessResult(Common.BusyBoxFilePath + " grep 8960 /system/build.prop");
                String gmdl8660 = Main.OCOM.ExcuteProcessResult(Common.BusyBoxFilePath + " grep 8660 /system/build.prop");
                String mclk = Main.OCOM.ExcuteProcessResult("cat " + sys_gpu_mclock_file); 
                boolean gmdlFlag = false;
                if (!gmdl8960.equals("")) { gmdlFlag = true; }
                else if (!gmdl8660.equals("")) { gmdlFlag = true; }
                if (gmdlFlag && !mclk.equals("")) { 
                    Main.OCOM.showAlert(R.string.gpu_message_03);
                } else {
                    Main.OCOM.showAlert(R.string.gpu_message_02);
                }
                finish(); return;
            }
            
            // This loop repeats the detection above against the same files, so it gives the same
            // index.
            GPUCtrlVolExist = false;
            for (int i=0; i<checkFiles.length; i++) {
                if (new File(checkFiles[i]).exists()) {
                	GPUCtrlTypeIndex = ctrlTypes[i]; break;                    
                }
            }
            // voltageFiles has four entries, one for each type from 0 to 3, so any detected index
            // is in range.
            if (new File(voltageFiles[GPUCtrlTypeIndex]).exists()) { GPUCtrlVolExist = true; }
            
            // Collapses one of the two layouts by setting its height to 0: gpu_clocks_layout for
            // type 0, and gpu_scaling_layout for the other types.
            LinearLayout layout = null;
            if (GPUCtrlTypeIndex == 0) {
                layout = (LinearLayout)GPUControl.this.findViewById(R.id.gpu_clocks_layout);
            } else {
                layout = (LinearLayout)GPUControl.this.findViewById(R.id.gpu_scaling_layout);
            }
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)layout.getLayoutParams();
            param.height = 0; layout.setLayoutParams(param);
                    
            // Must run before the buttons can be used, because applyMain reads spinner_clocks and
            // spinner_index. Any exception it throws ends in the catch below, and the activity
            // stays open.
            initClockValues();
            
            listItem = new ArrayList<VolListItem>();
            
            mAdapter = new VolListCntlAdapter(context, R.layout.listview, listItem);
            
            ListBox = (ListView)findViewById(R.id.listView);
            ListBox.setAdapter(mAdapter);  
            
            // With no voltage file, the list is collapsed to height 0 and a message is shown in
            // its place. listItem stays empty.
            if (!GPUCtrlVolExist) { 
                ListView lv = (ListView)findViewById(R.id.listView);
                LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams)lv.getLayoutParams();
                param1.height = 0; lv.setLayoutParams(param1);                        
                TextView tvMsg = (TextView)findViewById(R.id.txtMsg);
                tvMsg.setText(R.string.gpu_message_01);
            } else {
                initVoltageList();
                TextView tvMsg = (TextView)findViewById(R.id.txtMsg);
                tvMsg.setVisibility(View.INVISIBLE);
            }
            
            // btn91 applies with tmpFlag true: only changed values are listed, and no boot script
            // is written. Under any other package name, FreeAlert is shown instead.
            Button btn = (Button)findViewById(R.id.btn91);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) { 
                        Common.FreeAlert(context);
                    } else { applyMain(true); }
                }
            });
            
            // btn92 applies with tmpFlag false: every value is listed, the dialog always appears,
            // and applySystem also writes the boot script.
            Button btn1 = (Button)findViewById(R.id.btn92);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) { 
                        Common.FreeAlert(context);
                    } else { applyMain(false); }
                }
            });
            
            Button btn2 = (Button)findViewById(R.id.btn93);
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            
        } catch (Exception e) { e.printStackTrace(); showAlert(e.toString()); }
        
        // Runs after both a successful and a failed setup. It does not run after the early return
        // when no type was found.
        if (!Common.PkgName.equalsIgnoreCase("com.jydaddy.andromizer")) { 
            Common.FreeAlert(context);
        }
    }
    
    /**
     * Each overload shows a dialog with an OK button that only dismisses it. The forms without a
     * title use "Notification", and resource ids are resolved with getString.
     */
    public void showAlert(String msg) {
        showAlert("Notification", msg);
    }
    
    public void showAlert(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)                                             
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        }).show();
    }
    
    public void showAlert(int resid) {
        showAlert("Notification", resid);
    }
    
    public void showAlert(int titid, int resid) {                
        showAlert(getString(titid), resid);
    }
    
    public void showAlert(String tit, int resid) {
        new AlertDialog.Builder(this).setTitle(tit).setMessage(getString(resid))                                             
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
        }).show();
    }
    
    /**
     * Sizes the four arrays from the row count for the current type: 2 for type 0, 6 for the
     * others. It then binds the spinners, fills their choices and selects the entry that matches
     * the current file value. applyConfirm calls it again after writing, so spinner_index follows
     * the new values.
     */
    private void initClockValues() throws Exception {
        try {
            String[] get_clocks = new String[clockFiles[GPUCtrlTypeIndex].length];
            layout_clocks = new LinearLayout[clockFiles[GPUCtrlTypeIndex].length];
            spinner_clocks = new Spinner[clockFiles[GPUCtrlTypeIndex].length];
            spinner_index = new int[clockFiles[GPUCtrlTypeIndex].length];
            
            // Type 0 binds only the two min/max spinners and leaves layout_clocks empty.
            if (GPUCtrlTypeIndex == 0) {                
                spinner_clocks[0] = (Spinner)findViewById(R.id.spinner11);
                spinner_clocks[1] = (Spinner)findViewById(R.id.spinner12);
                String scal_freqs = ""; 
                if (new File(clockFreqFile).exists()) {
                    // The output of this pipeline is expected as a space-separated list, because
                    // the result is later split on single spaces.
                    scal_freqs = Main.OCOM.ExcuteProcessResultArrayNormal(
                        Common.BusyBoxFilePath + " cat " + clockFreqFile + "|" + 
                                Common.BusyBoxFilePath + " xargs|" + Common.BusyBoxFilePath + " tr ' '");
                } 
                // Example: min 100000 and max 400000 give "100000 200000 300000 400000". The last
                // value stays at or below max. A min or max that is not numeric throws
                // NumberFormatException, which reaches onCreate's catch.
                if (scal_freqs.equals("")) {
                    // No frequency table: build one from min to max in 100000 steps
                    String min = Main.OCOM.ExcuteProcessResult("cat " + clockFiles[GPUCtrlTypeIndex][0]);                        
                    String max = Main.OCOM.ExcuteProcessResult("cat " + clockFiles[GPUCtrlTypeIndex][1]);                    
                    for (long clk = Long.parseLong(min); clk<=Long.parseLong(max); clk+=100000) { 
                        // Stops the first value from getting a leading space, which would make
                        // split produce an empty first entry.
                        if (!scal_freqs.trim().equals("")) { scal_freqs += " "; }
                        scal_freqs = scal_freqs + clk;
                    }                    
                }
                freqDefines = scal_freqs.split(" ");
            } else {
                // Types 1 to 3 always bind all six spinners and row layouts, whatever the file
                // contents.
                spinner_clocks[0] = (Spinner)findViewById(R.id.spinner21);
                spinner_clocks[1] = (Spinner)findViewById(R.id.spinner22);
                spinner_clocks[2] = (Spinner)findViewById(R.id.spinner23);
                spinner_clocks[3] = (Spinner)findViewById(R.id.spinner24);
                spinner_clocks[4] = (Spinner)findViewById(R.id.spinner25);
                spinner_clocks[5] = (Spinner)findViewById(R.id.spinner26);
                layout_clocks[0] = (LinearLayout)findViewById(R.id.gpu_clocks_layout_0);
                layout_clocks[1] = (LinearLayout)findViewById(R.id.gpu_clocks_layout_1);
                layout_clocks[2] = (LinearLayout)findViewById(R.id.gpu_clocks_layout_2);
                layout_clocks[3] = (LinearLayout)findViewById(R.id.gpu_clocks_layout_3);
                layout_clocks[4] = (LinearLayout)findViewById(R.id.gpu_clocks_layout_4);
                layout_clocks[5] = (LinearLayout)findViewById(R.id.gpu_clocks_layout_5);
            }
            
            LinearLayout.LayoutParams param;
            
            // Types 0 and 1 read one file per row. Types 2 and 3 read all rows from a single file.
            if (GPUCtrlTypeIndex <= 1) {            
                for (int i=0; i<clockFiles[GPUCtrlTypeIndex].length; i++) {                                        
                    // A row whose path does not exist is hidden and its spinner is set to null.
                    // The empty paths count as missing too, so row 5 of type 1 is always hidden.
                    if (new File(clockFiles[GPUCtrlTypeIndex][i]).exists()) {                        
                        get_clocks[i] = Main.OCOM.ExcuteProcessResult("cat " + clockFiles[GPUCtrlTypeIndex][i]);
                        // Units are stripped so that the value read can be compared with the plain
                        // list entries below.
                        get_clocks[i] = get_clocks[i].replaceAll("MHz", "").replaceAll("mhz", "").
                                replaceAll("Mhz", "").replaceAll("MHZ", "");
                        
                        List<String> spinList = new ArrayList<String>();
                        // If no entry equals the value read, the selection falls back to the first
                        // choice.
                        spinner_index[i] = 0;                        
                        String lstClocks[] = null;
                        if (GPUCtrlTypeIndex == 0) { lstClocks = freqDefines;
                        } else { lstClocks = clockDefines[i]; }
                        for (int j=0; j<lstClocks.length; j++) {
                            spinList.add(lstClocks[j] + scalDisplayUnit);
                            // Uses exact string equality, so "266" matches the entry "266", but
                            // "266000" matches nothing and leaves position 0.
                            if (get_clocks[i].equals(lstClocks[j] + "")) { spinner_index[i] = j; }
                        }
                        
                        ArrayAdapter<String> adapterArr = new ArrayAdapter<String>(
                                context, android.R.layout.simple_spinner_item, spinList);
                        adapterArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_clocks[i].setAdapter(adapterArr);
                        spinner_clocks[i].setSelection(spinner_index[i]);
                        
                    } else {                        
                        spinner_index[i] = 0;
                        spinner_clocks[i] = null;
                        get_clocks[i] = "";
                        param = (LinearLayout.LayoutParams)layout_clocks[i].getLayoutParams();
                        param.height = 0; layout_clocks[i].setLayoutParams(param);
                    }
                }
                
            } else {                                
                // Field 1 of each line, split at ':', gives the row titles, and field 2 gives the
                // clocks. Both are flattened into lists in matching line order.
                String readBuff1 = Main.OCOM.ExcuteProcessResultArrayNormal(
                        Common.BusyBoxFilePath + " cut -d':' -f1 " + clockFiles[GPUCtrlTypeIndex][0] + "|" + 
                                Common.BusyBoxFilePath + " xargs|" + Common.BusyBoxFilePath + " tr ' '");
                String readBuff2 = Main.OCOM.ExcuteProcessResultArrayNormal(
                        Common.BusyBoxFilePath + " cut -d':' -f2 " + clockFiles[GPUCtrlTypeIndex][0] + "|" + 
                                Common.BusyBoxFilePath + " xargs|" + Common.BusyBoxFilePath + " tr ' '");                
                
                String[] divTitles = readBuff1.split(" ");
                String[] divClocks = readBuff2.split(" ");
                
                for (int i=0; i<spinner_clocks.length; i++) {
                    // Each of the six rows takes the line of the same index. Only lines whose title
                    // contains "Step" or "step" get a spinner. Other lines, and rows past the last
                    // line, have their row hidden; lines past the sixth are not shown.
                    if ((i < divClocks.length) && ((divTitles[i].indexOf("Step") >= 0) || (divTitles[i].indexOf("step") >= 0))) {
                        List<String> spinList = new ArrayList<String>();
                        spinner_index[i] = 0;
                        // The current clock is matched only against row i's own list. A clock
                        // outside that list selects position 0.
                        for (int j=0; j<clockDefines[i].length; j++) {                                
                            spinList.add(clockDefines[i][j] + scalDisplayUnit);
                            if (divClocks[i].equals(clockDefines[i][j] + "")) { spinner_index[i] = j; }
                        }
                        ArrayAdapter<String> adapterArr = new ArrayAdapter<String>(
                            context, android.R.layout.simple_spinner_item, spinList);
                        adapterArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_clocks[i].setAdapter(adapterArr);
                        spinner_clocks[i].setSelection(spinner_index[i]);
                    } else {
                        spinner_index[i] = 0;
                        spinner_clocks[i] = null;
                        get_clocks[i] = "";
                        param = (LinearLayout.LayoutParams)layout_clocks[i].getLayoutParams();
                        param.height = 0; layout_clocks[i].setLayoutParams(param);
                    }
                }
            }
            
        } catch (Exception e) { throw e; }
    }
    
    /**
     * Reads the voltage table into clock and voltage columns and rebuilds listItem with one
     * VolListItem per line, then refreshes the list. Type 0 splits each line at a space; the other
     * types split at ':'.
     */
    private void initVoltageList() throws Exception {
        // Cleared first so that, if reading fails, the fields are left null rather than holding an
        // older table.
        curr_clocks = null; curr_volts = null;     
        try {
            String readBuff1 = "";
            String readBuff2 = "";
            if (GPUCtrlTypeIndex == 0) {
                readBuff1 = Main.OCOM.ExcuteProcessResultArrayNormal(
                        Common.BusyBoxFilePath + " cut -d' ' -f1 " + voltageFiles[GPUCtrlTypeIndex] + "|" + 
                                Common.BusyBoxFilePath + " xargs|" + Common.BusyBoxFilePath + " tr ' '");
                readBuff2 = Main.OCOM.ExcuteProcessResultArrayNormal(
                        Common.BusyBoxFilePath + " cut -d' ' -f2 " + voltageFiles[GPUCtrlTypeIndex] + "|" + 
                                Common.BusyBoxFilePath + " xargs|" + Common.BusyBoxFilePath + " tr ' '");
            } else {
                readBuff1 = Main.OCOM.ExcuteProcessResultArrayNormal(
                        Common.BusyBoxFilePath + " cut -d':' -f1 " + voltageFiles[GPUCtrlTypeIndex] + "|" + 
                                Common.BusyBoxFilePath + " xargs|" + Common.BusyBoxFilePath + " tr ' '");
                readBuff2 = Main.OCOM.ExcuteProcessResultArrayNormal(
                        Common.BusyBoxFilePath + " cut -d':' -f2 " + voltageFiles[GPUCtrlTypeIndex] + "|" + 
                                Common.BusyBoxFilePath + " xargs|" + Common.BusyBoxFilePath + " tr ' '");
            }
            
            // volts is indexed by clocks' positions. A table with fewer voltage fields than clock
            // fields throws ArrayIndexOutOfBoundsException, which is passed to the caller.
            String[] clocks = readBuff1.split(" ");
            String[] volts = readBuff2.split(" ");
            
            listItem.clear();
            curr_clocks = new String[clocks.length]; 
            curr_volts = new String[volts.length];            
            for (int i=0; i<clocks.length; i++) {
                // The unit is stripped so that the stored old value is a bare number, which
                // applyMain later parses as a long.
                curr_volts[i] = volts[i].replace("mV", "").replace("mv", "");
                curr_clocks[i] = clocks[i].replace("mhz", "").replace("MHZ", "").replace("Mhz", "").replace("MHz", "");                
                listItem.add( new VolListItem(this, curr_clocks[i], curr_volts[i], "", volt_Units[GPUCtrlTypeIndex]));
            }
            mAdapter.notifyDataSetChanged();            
        } catch (Exception e) { throw e; }
    }
    
    /**
     * Builds a summary of clock and voltage settings, marking each changed entry with " (*)". With
     * tmpFlag true it lists only changed entries; with false it lists all of them. It also builds
     * fApplyVolts and shows a dialog whose OK hands over to applyConfirm.
     */
    private void applyMain(final boolean tmpFlag) {
        try {
            int chgCnt = 0;
            String chgMsg = "";
            String chgMsg1 = "";
            String chgMsg2 = "";
            // Reset on each call, so the dialog's listener applies only the table built by this
            // call.
            fApplyVolts = "";
            
            // For type 0, chgCnt is not raised; the dialog check below still passes, because
            // chgMsg is non-empty.
            if (GPUCtrlTypeIndex == 0) {
                if ((spinner_index[0] != spinner_clocks[0].getSelectedItemPosition()) || !tmpFlag) {                    
                    if (!chgMsg1.equals("")) { chgMsg1 += "\n"; }
                    chgMsg1 += "Min Freq: " + spinner_clocks[0].getSelectedItem().toString().trim();
                    if (spinner_index[0] != spinner_clocks[0].getSelectedItemPosition()) { chgMsg1 += " (*)"; }
                }
                                    
                if ((spinner_index[1] != spinner_clocks[1].getSelectedItemPosition()) || !tmpFlag) {
                    if (!chgMsg1.equals("")) { chgMsg1 += "\n"; }
                    chgMsg1 += "Max Freq: " + spinner_clocks[1].getSelectedItem().toString().trim();
                    if (spinner_index[1] != spinner_clocks[1].getSelectedItemPosition()) { chgMsg1 += " (*)"; }
                }
                
            } else {
                // Labels use the row index, so a hidden row leaves a gap, for example Step0,
                // Step1, Step3.
                for (int i=0; i<spinner_clocks.length; i++) {                
                    if (spinner_clocks[i] != null) { 
                        if ((spinner_index[i] != spinner_clocks[i].getSelectedItemPosition()) || !tmpFlag) {
                            if (!chgMsg1.equals("")) { chgMsg1 += "\n"; }
                            chgMsg1 += "Step" + i + ": " + spinner_clocks[i].getSelectedItem().toString().trim();
                            chgCnt++;
                            if (spinner_index[i] != spinner_clocks[i].getSelectedItemPosition()) { chgMsg1 += " (*)"; }
                        }                         
                    }
                }
            }
            if (GPUCtrlVolExist) {
                for (int i=0; i<mAdapter.getCount(); i++) {
                    VolListItem vli = mAdapter.arSrc.get(i);
                    // volt_old must parse as a number, or the outer catch reports the error. An
                    // empty edit field keeps the old value, so it counts as unchanged.
                    long vOld = Long.parseLong(vli.volt_old);
                    long vCurr = vOld; if (!vli.volt_edt.trim().equals("")) { vCurr = Long.parseLong(vli.volt_edt); }
                    if ((vOld != vCurr) || !tmpFlag) {
                        if (!chgMsg2.equals("")) { chgMsg2 += "\n"; }
                        chgMsg2 += vli.cpu_clock_disp + ": " + vli.volt_edt + " " + vli.volt_unit;
                        chgCnt++;
                        if (vOld != vCurr) { chgMsg2 += " (*)"; }
                    }
                    // Every row is appended, not only the changed ones, because the voltage file
                    // is rewritten as a whole table. Example: rows 950 and 1000 with the second
                    // one cleared give "950 1000".
                    if (!fApplyVolts.equals("")) { fApplyVolts += " "; }
                    fApplyVolts += vCurr;                    
                }
            }            
            
            // With both parts present, the message is "[GPU Clocks]", then the clock lines, a
            // blank line, "[GPU Voltages]" and the voltage lines.
            if (!chgMsg1.equals("")) { chgMsg = "[GPU Clocks]\n" + chgMsg1; }
            if (!chgMsg2.equals("")) { 
                if (!chgMsg.equals("")) {
                    chgMsg += "\n\n[GPU Voltages]\n" + chgMsg2;
                } else {
                    chgMsg = "[GPU Voltages]\n" + chgMsg2;
                }
            }
                
            // With tmpFlag false the dialog is always shown, even with an empty body. With tmpFlag
            // true it needs at least one listed entry; otherwise message 006 is shown.
            if (!tmpFlag || ((chgCnt > 0) || !chgMsg.equals(""))) {                
                View dview = getLayoutInflater().inflate(R.layout.dialogview, null);
                TextView tvbody = (TextView)dview.findViewById(R.id.txtBody);
                tvbody.setText(chgMsg);
                
                AlertDialog.Builder AB = new AlertDialog.Builder(context);
                AB.setView(dview).setTitle(R.string.twk_title_101)
                .setPositiveButton(context.getString(R.string.okapply), new DialogInterface.OnClickListener() {
                        // Reads the static fApplyVolts when the button is clicked, which holds the
                        // table from the latest applyMain call.
                        @Override public void onClick(DialogInterface dialog, int which) { applyConfirm(fApplyVolts, tmpFlag); } 
                                        }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } 
                }).show();
                
            } else { showAlert(R.string.twk_message_006); }
        } catch (Exception e) { e.printStackTrace(); showAlert(e.toString()); }
    }
    
    /**
     * A second confirmation: message 020 for an apply without a boot script, and 021 when tmpFlag
     * is false. On OK it writes the values, then runs both loaders again, so the spinners and
     * voltage rows show the files' new contents. Any failure is shown as an alert.
     */
    private void applyConfirm(final String applyVolts, final boolean tmpFlag) {
        int msgId = R.string.twk_message_020;    
        if(!tmpFlag) { msgId = R.string.twk_message_021; }
        AlertDialog.Builder AB = new AlertDialog.Builder(this);
        AB.setTitle(R.string.twk_title_102)
        .setMessage(msgId).setPositiveButton(getString(R.string.okapply), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {                
                try {
                    applySystem(applyVolts, tmpFlag);
                    initClockValues(); initVoltageList();
                    Toast.makeText(context, R.string.twk_message_009, Toast.LENGTH_SHORT).show();
                } catch (Exception e) { e.printStackTrace(); showAlert(e.toString()); }                
            } 
        }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); } 
        }).show();
    }
    
    /**
     * Starts an su shell and writes commands to its input, one per line, mostly through BusyBox.
     * It then sends sync and exit and waits for the process. The finally block destroys the
     * process and closes the stream, ignoring errors from either.
     */
    private void applySystem(String applyVolts, boolean tmpFlag) throws Exception {
        Process p = null;
        DataOutputStream streamOut = null;
        String[] scriptFiles = Common.AllScriptFiles;
        try {
            try {
                p = Runtime.getRuntime().exec("su");
                streamOut = new DataOutputStream(p.getOutputStream());
            } catch(Exception e) { throw e; }
            try {    
                String tmpClk = "";
                
                // Types 0 and 1 write only rows whose selection differs from spinner_index. Each
                // row goes to its own file, and spinner_index is then updated so the row is no
                // longer seen as changed.
                if (GPUCtrlTypeIndex <= 1) {         
                    for (int i=0; i<spinner_clocks.length; i++) { 
                        if (spinner_clocks[i] == null) continue;
                        if  (spinner_index[i] != spinner_clocks[i].getSelectedItemPosition()) {
                            tmpClk = spinner_clocks[i].getSelectedItem().toString().trim().
                                    replace("mhz", "").replace("MHZ", "").replace("Mhz", "").replace("MHz", "");
                            streamOut.write((Common.BusyBoxFilePath + " chmod 644 " + clockFiles[GPUCtrlTypeIndex][i] + "\n").getBytes());
                            streamOut.write((Common.BusyBoxFilePath + " echo \"" + tmpClk + "\" > " + clockFiles[GPUCtrlTypeIndex][i] + "\n").getBytes());
                            spinner_index[i] = spinner_clocks[i].getSelectedItemPosition();
                        } 
                    }
                } else {
                    // Types 2 and 3 join every visible row with spaces into one line and always
                    // write it, even when nothing changed. For example, selections 160MHz and
                    // 266MHz give "160 266".
                    for (int i=0; i<spinner_clocks.length; i++) {
                        if (spinner_clocks[i] != null) {
                            if (!tmpClk.equals("")) { tmpClk += " "; }
                            tmpClk = tmpClk + spinner_clocks[i].getSelectedItem().toString().trim().
                                    replace("mhz", "").replace("MHZ", "").replace("Mhz", "").replace("MHz", "");
                            spinner_index[i] = spinner_clocks[i].getSelectedItemPosition(); 
                        }
                    }                                        
                    streamOut.write((Common.BusyBoxFilePath + " chmod 644 " + clockFiles[GPUCtrlTypeIndex][0] + "\n").getBytes());
                    streamOut.write((Common.BusyBoxFilePath + " echo \"" + tmpClk + "\" > " + clockFiles[GPUCtrlTypeIndex][0] + "\n").getBytes());
                }
                
                // Skipped when fApplyVolts is empty, which is always the case without voltage
                // support.
                if ((applyVolts != null) && !applyVolts.trim().equals("")) {                                        
                    streamOut.write((Common.BusyBoxFilePath + " chmod 644 " + voltageFiles[GPUCtrlTypeIndex] + "\n").getBytes());
                    streamOut.write((Common.BusyBoxFilePath + " echo \"" + applyVolts + "\" > " + voltageFiles[GPUCtrlTypeIndex] + "\n").getBytes());
                }                                                    
                
                // Persist the settings in a boot script
                if (!tmpFlag) {
                    // The script path comes from entry 21 of Common.AllScriptFiles. The file is
                    // removed, started fresh with a shebang, and then grown one line at a time
                    // with echo >>.
                    String tmpScriptFile = Common.SCRIPT_DIR_PATH + "/" + scriptFiles[21];
                    streamOut.write((Common.BusyBoxFilePath + " rm -f " + tmpScriptFile + "\n").getBytes());
                    streamOut.write((Common.BusyBoxFilePath + " echo \"#!/system/bin/sh\" > " + tmpScriptFile + "\n").getBytes());
                    streamOut.write((Common.BusyBoxFilePath + " echo \"\" >> " + tmpScriptFile + "\n").getBytes());
                    if (GPUCtrlTypeIndex <= 1) {
                        // The boot script records every visible row, not only the changed ones, so
                        // it restores the full selection.
                        for (int i=0; i<spinner_clocks.length; i++) {
                            if (spinner_clocks[i] != null) {
                                tmpClk = spinner_clocks[i].getSelectedItem().toString().trim().
                                                replace("mhz", "").replace("MHZ", "").replace("Mhz", "").replace("MHz", "");
                                streamOut.write((Common.BusyBoxFilePath + " echo \"" + Common.BusyBoxFilePath + " chmod 644 " + clockFiles[GPUCtrlTypeIndex][i] + 
                                        "\" >> " + tmpScriptFile + "\n").getBytes());
                                // The adjacent quotes join into one word, so a value of 266 writes
                                // the script line: echo 266 > followed by the row's file path.
                                streamOut.write((Common.BusyBoxFilePath + " echo \"echo \"" + tmpClk + "\" > " + clockFiles[GPUCtrlTypeIndex][i] + 
                                        "\" >> " + tmpScriptFile + "\n").getBytes());
                            }
                        }                                        
                    } else {
                        tmpClk = "";
                        for (int i=0; i<spinner_clocks.length; i++) {
                            if (spinner_clocks[i] != null) {
                                if (!tmpClk.equals("")) { tmpClk += " "; }
                                tmpClk = tmpClk + spinner_clocks[i].getSelectedItem().toString().trim().
                                        replace("mhz", "").replace("MHZ", "").replace("Mhz", "").replace("MHz", "");
                            }
                        }
                        streamOut.write((Common.BusyBoxFilePath + " echo \"" + Common.BusyBoxFilePath + " chmod 644 " + clockFiles[GPUCtrlTypeIndex][0] + 
                                "\" >> " + tmpScriptFile + "\n").getBytes());
                        streamOut.write((Common.BusyBoxFilePath + " echo \"echo \"" + tmpClk + "\" > " + clockFiles[GPUCtrlTypeIndex][0] + 
                                "\" >> " + tmpScriptFile + "\n").getBytes());
                    }
                    streamOut.write((Common.BusyBoxFilePath + " echo \"\" >> " + tmpScriptFile + "\n").getBytes());
                    
                    if ((applyVolts != null) && !applyVolts.trim().equals("")) {
                        streamOut.write((Common.BusyBoxFilePath + " echo \"" + Common.BusyBoxFilePath + " chmod 644 " + voltageFiles[GPUCtrlTypeIndex] + 
                        		"\" >> " + tmpScriptFile + "\n").getBytes());
                        // Spaces inside the table split the word, but echo joins its arguments
                        // with single spaces, so "950 1000" still gives the line: echo 950 1000 >
                        // followed by the voltage file path.
                        streamOut.write((Common.BusyBoxFilePath + " echo \"echo \"" + applyVolts + "\" > " + voltageFiles[GPUCtrlTypeIndex] + 
                                "\" >> " + tmpScriptFile + "\n").getBytes());
                    }
                    streamOut.write((Common.BusyBoxFilePath + " echo \"\" >> " + tmpScriptFile + "\n").getBytes());                    
                    
                    // The script is made executable and owned by uid 0 and gid 0.
                    streamOut.write((Common.BusyBoxFilePath + " chmod 0755 " + tmpScriptFile +"\n").getBytes());
                    streamOut.write((Common.BusyBoxFilePath + " chown 0.0 " + tmpScriptFile + "\n").getBytes());
                }
                
                // The exit makes the shell end after sync, so processWaitFor can return. The flush
                // sends every queued command before the stream is closed.
                streamOut.writeBytes("sync\n");
                streamOut.writeBytes("exit\n");
                streamOut.flush();
                streamOut.close();
                Main.OCOM.processWaitFor(p);
                
            } catch(Exception e) { throw e; }
        } finally {
            // p.destroy runs even after a normal exit, and the close here repeats the one above.
            // Any exception from either is ignored.
            try {
                if (p != null) { p.destroy(); } if (streamOut != null) { streamOut.close(); }
            } catch (Exception e) { }
        }
    } 
}
