/*
 * Shows a settings screen that reads several system properties with getprop and loads them into
 * three sliders, a radio group and three heap-size spinners. onCreate stores each reading in a
 * static pre* baseline and its control, then calls setCurrentHeapValue, which builds spinner
 * choices sized by total RAM from /proc/meminfo. The OK button runs applyMain, which compares the
 * control values with the baselines and lists the differences in a confirmation dialog. On
 * approval it writes each changed value through Main.OSYS and updates a baseline only when its
 * write reports success. A successful LCD density change ends with a reboot prompt instead of the
 * usual completion alert.
 */
package com.j.y.daddy.customizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OneTouchSetting extends Activity {
	/**
	 * Held statically so the dialog built in applyMain can use this activity as its context;
	 * onCreate sets it before any other use.
	 */
	private static Context context = null;
	
    /**
     * Per-slider tables indexed 0 = WIFI scan interval, 1 = window max events, 2 = LCD density. A
     * progress p shows (p + min) * step and the max progress is max - min, so slider 1 spans (0 +
     * 1) * 8 = 8 up to (127 + 1) * 8 = 1024.
     */
    private static int[] minSeekVar = {0, 1, 16};
    private static int[] maxSeekVar = {60, 128, 42};
    private static int[] seekVarStep = {5, 8, 10};
    private static SeekBar[] p_sBar = new SeekBar[3];
    private static TextView[] p_tView = new TextView[3];
    
	private static RadioGroup rdGroup3 = null;
    /**
     * Heap property values as read; they stay empty when a read fails or returns null.
     */
    private String p_startsize = "";
    private String p_growsize = "";
    private String p_size = "";
    private static Spinner startspinner;
    private static Spinner growspinner;
	private static Spinner sizespinner;
	/**
	 * Heap choices captured by applyMain and compared against p_startsize, p_growsize and p_size.
	 */
	private static String c_startsize = "";
	private static String c_growsize = "";
	private static String c_size = "";
	/**
	 * Values read at startup. applyMain compares against them to find changes and replaces each
	 * one only after its write succeeds, so a second OK does not resend it.
	 */
	private static String preWIFI;
	private static String preEvents;
	private static String preGPU;
	private static String preLCD;
	/**
	 * Spinner positions matching the read heap values, or -1 when the read value is not among the
	 * generated choices.
	 */
	private static int preStartIndex;
	private static int preGrowIndex;
	private static int preSizeIndex;
	
	protected ProgressDialog progressDialog;
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.one_touch_setting);
        
        this.setTitle(getString(R.string.app_name_setting));
        context = this;
        
        // Any exception below, including a non-numeric property value reaching Integer.parseInt,
        // skips the remaining setup and is reported in an alert.
        try {
            // WIFI scan interval
            preWIFI = Main.OCOM.ExcuteProcessResult("getprop " + context.getString(R.string.wifiscaninterval_prop));
            // An empty or missing value becomes 0 so parseInt succeeds and the slider starts at
            // its low end.
            if (preWIFI == null || preWIFI.trim().equals("")) {
                preWIFI = "0";
            }

            p_tView[0] = (TextView)findViewById(R.id.txtVal1);
            // The label shows the raw reading; because the listener is attached only after
            // setProgress, it is not overwritten until the user moves the slider.
            p_tView[0].setText(preWIFI);
            
            p_sBar[0] = (SeekBar)findViewById(R.id.seekBar1);
            p_sBar[0].setMax(maxSeekVar[0] - minSeekVar[0]);

            // Maps the value back to a progress by integer division: a reading of 90 gives 90 / 5
            // - 0 = 18, which displays (18 + 0) * 5 = 90 again; 92 also lands on 18.
            p_sBar[0].setProgress(Integer.parseInt(preWIFI) / seekVarStep[0] - minSeekVar[0]);
            
            p_sBar[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					p_tView[0].setText(((p_sBar[0].getProgress() + minSeekVar[0]) * seekVarStep[0]) + "");
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
            // Window max events
            preEvents = Main.OCOM.ExcuteProcessResult("getprop " + context.getString(R.string.windowsmaxevents_prop));
            if (preEvents == null || preEvents.trim().equals("")) {
            	preEvents = "0";
            }
           
            p_tView[1] = (TextView)findViewById(R.id.txtVal2);
            p_tView[1].setText(preEvents);
            
            p_sBar[1] = (SeekBar)findViewById(R.id.seekBar2);
            p_sBar[1].setMax(maxSeekVar[1] - minSeekVar[1]);

            // Here the offset matters: a reading of 64 gives 64 / 8 - 1 = 7, and progress 7
            // displays (7 + 1) * 8 = 64.
            p_sBar[1].setProgress(Integer.parseInt(preEvents) / seekVarStep[1] - minSeekVar[1]);
            
            p_sBar[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					p_tView[1].setText(((p_sBar[1].getProgress() + minSeekVar[1]) * seekVarStep[1]) + "");
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
            // GPU rendering
            preGPU = Main.OCOM.ExcuteProcessResult("getprop " + context.getString(R.string.gpurendering_prop));
            if (preGPU == null || preGPU.trim().equals("")) {
            	preGPU = "";
            }
            
            // Unlike the sliders, the GPU reading is not forced to a number; when it is empty the
            // code checks neither radio button and the layout's default stays.
            rdGroup3 = (RadioGroup)findViewById(R.id.radioGroup3);
            
			RadioButton rdBtn = (RadioButton)findViewById(R.id.radio31);
            RadioButton rdBtn2 = (RadioButton)findViewById(R.id.radio32);
            
            // Any non-empty reading checks radio31 unless it is "true" in any case, which checks
            // radio32 instead.
            if (! preGPU.trim().equals("")) {
            	rdBtn.setChecked(true);
            	rdBtn2.setChecked(false);
				
            	if (preGPU.trim().equalsIgnoreCase("true")) {
					rdBtn.setChecked(false);
	            	rdBtn2.setChecked(true);
	            }
            }
            // LCD density
            preLCD = Main.OCOM.ExcuteProcessResult("getprop " + context.getString(R.string.C_BUILD_PROP_LCD_HEADER));
            if (preLCD == null || preLCD.trim().equals("")) {
            	preLCD = "0";
            }
           
            p_tView[2] = (TextView)findViewById(R.id.txtVal4);
            p_tView[2].setText(preLCD);
            
            p_sBar[2] = (SeekBar)findViewById(R.id.seekBar4);
            p_sBar[2].setMax(maxSeekVar[2] - minSeekVar[2]);

            // Density works in steps of 10 from 160: a reading of 240 gives 240 / 10 - 16 = 8,
            // shown as (8 + 16) * 10 = 240.
            p_sBar[2].setProgress(Integer.parseInt(preLCD) / seekVarStep[2] - minSeekVar[2]);
            
            p_sBar[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					p_tView[2].setText(((p_sBar[2].getProgress() + minSeekVar[2]) * seekVarStep[2]) + "");
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
            // Heap Size...
            this.setCurrentHeapValue();
            
			// The buttons are wired only after setCurrentHeapValue returns; if it throws, the
			// catch below leaves OK and Cancel without listeners.
			Button btnok1 = (Button) findViewById(R.id.btn91);
			btnok1.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					applyMain();
				}
			});
			
			Button btncan = (Button) findViewById(R.id.btn92);
			btncan.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel closes the screen without writing anything.
					finish();
				}
			});
            

        } catch (Exception e) {
			e.printStackTrace();
			showAlert(e.toString());
		}
    }

	
	/**
	 * Every showAlert overload ends in a one-button dialog titled "Notification" unless a title is
	 * given; the string and resource-id forms differ only in how the message text is obtained.
	 */
	public void showAlert(String msg) {
		showAlert("Notification", msg);
	}
	public void showAlert(String tit, String msg) {
		new AlertDialog.Builder(OneTouchSetting.this) 
			.setTitle(tit) 
			.setMessage(msg) 
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			 
				public void onClick(DialogInterface dialog, int which) { 
				   dialog.dismiss(); 
				} 
			}) 
			.show();        
	}
	public void showAlert(int resid) {
		showAlert("Notification", resid); 
	}
	public void showAlert(int titid, int resid) {
		showAlert(getString(titid), resid);
	}
	public void showAlert(String tit, int resid) {
		new AlertDialog.Builder(OneTouchSetting.this) 
			.setTitle(tit) 
			.setMessage(getString(resid)) 
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			 
				public void onClick(DialogInterface dialog, int which) { 
				   dialog.dismiss(); 
				} 
			}) 
			.show();        
	}
    
    // HEAP
	private void setCurrentHeapValue() throws Exception {
		// Reset on each call so a failed read below leaves empty strings rather than values from
		// an earlier call.
		p_startsize = "";
		p_growsize = "";
		p_size = "";

		// A failure here is ignored; reads after the failing one are not attempted and stay empty.
		try {
			p_startsize = Main.OCOM.ExcuteProcessResult("getprop dalvik.vm.heapstartsize");
			p_growsize = Main.OCOM.ExcuteProcessResult("getprop dalvik.vm.heapgrowthlimit");
			p_size = Main.OCOM.ExcuteProcessResult("getprop dalvik.vm.heapsize");
		} catch (Exception e) {} 
		
		try {
			if (p_startsize == null) { p_startsize = ""; }
			if (p_growsize == null) { p_growsize = ""; }
			if (p_size == null) { p_size = ""; }
			
			String currentMsg = "";
			if (! p_startsize.equals("")) {
				currentMsg += p_startsize;
			}
			if (! p_growsize.equals("")) {
				if (! currentMsg.equals("")) {
					currentMsg += ", ";
				}
				currentMsg += p_growsize;
			}
			if (! p_size.equals("")) {
				if (! currentMsg.equals("")) {
					currentMsg += ", ";
				}
				currentMsg += p_size;
			}
			
			// Create Spinner...
			long memTotMB = 0;
			try {
				String meminfo = Main.OCOM.ExcuteProcessResult("cat /proc/meminfo");		
				// Parses the first /proc/meminfo line: "MemTotal:   2048000 kB" becomes
				// "MemTotal:2048000kB", the part after the colon loses its kB suffix in any
				// casing, and 2048000 / 1024 = 2000 MB. On any failure memTotMB stays 0 and the
				// smallest tier below is used.
				memTotMB = Long.parseLong(meminfo.split("\n")[0].replaceAll(" ", "").split(":")[1].replaceAll("KB", "").replaceAll("kB", "").replaceAll("Kb", "").replaceAll("kb", "").trim());
				memTotMB /= 1024;
			} catch (Exception e) {
				Log.d(getString(R.string.logerrtag), e.toString());
				showAlert(e.toString());
			}
			
			preStartIndex = -1;
			preGrowIndex = -1;
			preSizeIndex = -1;
			
			List<String> adapterArr1 = new ArrayList<String>(); //HeapStartSize
			List<String> adapterArr2 = new ArrayList<String>(); //HeapGrowthLimit
			List<String> adapterArr3 = new ArrayList<String>(); //Heapsize
			int minStart = 0, maxStart = 0, startIndex = 0;
			int minGrow = 0, maxGrow = 0, stepGrow = 0, growIndex = 0;
			int minSize = 0, maxSize = 0, stepSize = 0, sizeIndex = 0;
			
			// Picks choice ranges by total RAM in MB. For 768 MB the third tier gives start sizes
			// 8..32, growth limits 32..64 in steps of 4 and heap sizes 48..128 in steps of 8.
			if (memTotMB < 256) {
				minStart = 4; 
				maxStart = 24;
				
				minGrow = 16;
				maxGrow = 32;
				stepGrow = 4;
				
				minSize = 24;
				maxSize = 64;
				stepSize = 4;
			}
			else if (memTotMB < 512) {
				minStart = 4; 
				maxStart = 24;
				
				minGrow = 16;
				maxGrow = 32;
				stepGrow = 4;
				
				minSize = 24;
				maxSize = 72;
				stepSize = 4;
			}
			else if (memTotMB < 1024) {
				minStart = 8; 
				maxStart = 32;
				
				minGrow = 32;
				maxGrow = 64;
				stepGrow = 4;
				
				minSize = 48;
				maxSize = 128;
				stepSize = 8;
			}
			else {
				minStart = 8; 
				maxStart = 32;
				
				minGrow = 32;
				maxGrow = 128;
				stepGrow = 8;
				
				minSize = 64;
				maxSize = 256;
				stepSize = 8;
			}
			
			// Start sizes always step by 4 whatever the tier, so 8..32 yields 7 choices. Each
			// choice is written like "12m" and the reading is matched ignoring case, so "12M"
			// selects index 1.
			for (int i = minStart; i <= maxStart; i += 4) {
				adapterArr1.add(i + "m");
				if (p_startsize.trim().equalsIgnoreCase(i + "m")) {
					preStartIndex = startIndex;
				}
				startIndex++;
			}
			for (int i = minGrow; i <= maxGrow; i += stepGrow) {
				adapterArr2.add(i + "m");
				if (p_growsize.trim().equalsIgnoreCase(i + "m")) {
					preGrowIndex = growIndex;
				}
				growIndex++;
			}
			// In the lowest tier, 24..64 in steps of 4 gives 11 heap size choices.
			for (int i = minSize; i <= maxSize; i += stepSize) {
				adapterArr3.add(i + "m");
				if (p_size.trim().equalsIgnoreCase(i + "m")) {
					preSizeIndex = sizeIndex;
				}
				sizeIndex++;
			}

			try {
				startspinner = (Spinner) findViewById(R.id.spinner51);
				growspinner = (Spinner) findViewById(R.id.spinner52);
				sizespinner = (Spinner) findViewById(R.id.spinner53);
							
				// If either start size or growth limit could not be read, both spinners are
				// disabled and get no adapter; applyMain then keeps their read values and never
				// writes those two properties.
				if (p_startsize.trim().equals("") || p_growsize.trim().equals("")) {
					// Dalvik...
					startspinner.setEnabled(false);
					growspinner.setEnabled(false);
				}
				else {
					ArrayAdapter<String> al1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, adapterArr1);
					al1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					startspinner.setAdapter(al1);
					
					ArrayAdapter<String> al2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, adapterArr2);
					al2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					growspinner.setAdapter(al2);
				}
				
				// The heap size spinner gets its choices in every case.
				ArrayAdapter<String> al3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, adapterArr3);
				al3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sizespinner.setAdapter(al3);
				
				
			} catch (Exception e) { 
				Log.d(getString(R.string.logerrtag), e.toString());
				showAlert("2:" + e.toString());
			}
			
			// Current Value...
			startspinner.setSelection(preStartIndex);
			growspinner.setSelection(preGrowIndex);
			sizespinner.setSelection(preSizeIndex);
				
		} catch (Exception e) {
			// Rethrown so onCreate's handler reports it.
			throw e;
		}
	}				
	
	private void applyMain() {
		// 변경된 값과 기존값이 다르면 Dialog 창 띄우고 확인 누른후 설정 Click 하도록 함.
		try {
			// Slider values come from the labels, so an untouched slider yields the raw startup
			// reading and counts as unchanged.
			String currWIFI = Main.OCOM.allTrim(p_tView[0].getText().toString());
			String currEvents = Main.OCOM.allTrim(p_tView[1].getText().toString());
			
			// The GPU value written is the tag of the checked radio button, not its label.
			int intIndex = rdGroup3.getCheckedRadioButtonId();
			RadioButton selRadio = (RadioButton)findViewById(intIndex);
			String currGPU = selRadio.getTag().toString().trim();
			
			String currLCD = Main.OCOM.allTrim(p_tView[2].getText().toString());
			
			c_size = sizespinner.getSelectedItem().toString().trim();
			// When the spinners are disabled, c_startsize and c_growsize take the read values, so
			// they count as unchanged.
			if (startspinner.isEnabled()) {
				c_startsize = startspinner.getSelectedItem().toString().trim();
				c_growsize = growspinner.getSelectedItem().toString().trim();
			} else {
				c_startsize = p_startsize;
				c_growsize = p_growsize;
			}
			
			// Gets one "label=value" line per changed setting, joined by newlines; an empty result
			// means nothing differs from the baselines.
			String chgMsg = "";
			if (! preWIFI.equals(currWIFI)) {
				if (! chgMsg.equals("")) {
					chgMsg += "\n";
				}
				chgMsg += (getString(R.string.wifiinterval) + "=" + currWIFI);
			}
			if (! preEvents.equals(currEvents)) {
				if (! chgMsg.equals("")) {
					chgMsg += "\n";
				}
				chgMsg += (getString(R.string.set_title_01) + "=" + currEvents);
			}
			if (! preGPU.equals(currGPU)) {
				if (! chgMsg.equals("")) {
					chgMsg += "\n";
				}
				chgMsg += (getString(R.string.set_title_02) + "=" + currGPU);
			}
			if (! preLCD.equals(currLCD)) {
				if (! chgMsg.equals("")) {
					chgMsg += "\n";
				}
				chgMsg += (getString(R.string.lcddensitydialog) + "=" + currLCD);
			}
			// Any difference among the three heap values adds a header plus a line for every
			// non-empty heap choice, not only the changed ones.
			if (! p_startsize.equals(c_startsize) || ! p_growsize.equals(c_growsize) || ! p_size.equals(c_size)) {
				if (! chgMsg.equals("")) {
					chgMsg += "\n";
				}
				chgMsg += (getString(R.string.dalvikheapdialog) + ":");
				// Spinner items already carry the "m" suffix
				if (! c_startsize.equals("")) {
					if (! chgMsg.equals("")) {
						chgMsg += "\n";
					}
					chgMsg += ("     StartSize=" + c_startsize);
				}
				if (! c_growsize.equals("")) {
					if (! chgMsg.equals("")) {
						chgMsg += "\n";
					}
					chgMsg += ("     GrowLimit=" + c_growsize);
				}
				if (! c_size.equals("")) {
					if (! chgMsg.equals("")) {
						chgMsg += "\n";
					}
					chgMsg += ("     HeapSize=" + c_size);
				}
			}
			
			if (! chgMsg.equals("")) {
				// Pads the body with blank lines for spacing in the dialog.
				chgMsg = "\n" + chgMsg + "\n";
				
				LayoutInflater li = getLayoutInflater();
				View dview = li.inflate(R.layout.dialogview, null);
				TextView tvbody = (TextView) dview.findViewById(R.id.txtBody);
				tvbody.setText(chgMsg);
				
				AlertDialog.Builder AB = new AlertDialog.Builder(context); 
				AB.setView(dview);
		        AB.setTitle(R.string.twk_title_101); 	              				
		        
		        AB.setPositiveButton(getString(R.string.okapply), new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set only when the density write succeeds; it switches the final message
						// to a reboot prompt.
						boolean LcdChgFlag = false;
						try {
// WIFI Interval
							if (! preWIFI.equals(currWIFI)) {
								if (Main.OSYS.setSystemValueScript(R.string.wifiscaninterval_prop, currWIFI, false, false, true)) {
									preWIFI = currWIFI;
								}
							}
							if (! preEvents.equals(currEvents)) {
								if (Main.OSYS.setSystemValueScript(R.string.windowsmaxevents_prop, currEvents, false, false, true)) {
									preEvents = currEvents;
								}
							}
							if (! preGPU.equals(currGPU)) {
								if (Main.OSYS.setSystemValueScript(R.string.gpurendering_prop, currGPU, false, false, true, true)) {
									preGPU = currGPU;
								}
							}
							if (! preLCD.equals(currLCD)) {
								// Density goes through setSystemValue with the C_BUILD_PROP_FILE
								// resource rather than the script calls used above.
								if (Main.OSYS.setSystemValue(R.string.C_BUILD_PROP_FILE, R.string.C_BUILD_PROP_LCD_HEADER, currLCD, false, false)) {
									preLCD = currLCD;
									
									LcdChgFlag = true;
								}
							}
							
							// When any heap value differs, every enabled spinner's selection is
							// written along with heap size, each baseline updated on its own
							// success.
							if (! p_startsize.equals(c_startsize) || ! p_growsize.equals(c_growsize) || ! p_size.equals(c_size)) {
								if (startspinner.isEnabled()) {
									if (Main.OSYS.setPropValueScript("dalvik.vm.heapstartsize", startspinner.getSelectedItem().toString(), true, false, true, false)) {
										p_startsize = c_startsize;
									}
								}
								if (growspinner.isEnabled()) {
									if (Main.OSYS.setPropValueScript("dalvik.vm.heapgrowthlimit", growspinner.getSelectedItem().toString(), true, false, true, false)) {
										p_growsize = c_growsize;
									}								
								}								
								if (Main.OSYS.setPropValueScript("dalvik.vm.heapsize", sizespinner.getSelectedItem().toString(), true, false, true, false)) {
									p_size = c_size;
								}
							}
							
							// A plain completion alert appears only when density did not change;
							// otherwise the reboot prompt replaces it.
							if (! LcdChgFlag) {
								showAlert(getString(R.string.messsage9003));
							}	
							else {
								// LCD density change needs a reboot
								Main.OCOM.goRebootConfirm(context, "reboot", getString(R.string.set_msg_02));								
							}
						} catch (Exception e) {
							e.printStackTrace();
							showAlert(e.toString());
						}
					} 
				});
				
				// Cancel Button...
				AB.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) {             
						// Dismissing leaves the baselines as they were, so the same changes are
						// listed on the next OK.
						dialog.dismiss();
					} 
				})
				.show();
			}
			else {
				// Reached when no setting differs from its baseline.
				showAlert(R.string.twk_message_006);
			}    
		} catch (Exception e) {
			// Errors here, such as from reading the controls, are reported and no confirmation
			// dialog is shown.
			e.printStackTrace();
			showAlert(e.toString());
		}
	}
}
