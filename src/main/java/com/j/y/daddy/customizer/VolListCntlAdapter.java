/*
 * Binds a list of VolListItem rows to views, each showing the display clock, an editable voltage
 * and its unit. The voltage field has no input type until it is focused. On focus it accepts
 * typing and marks the item; on losing focus it copies the text back into the item's volt_edt. An
 * edit is therefore saved only once focus leaves the field, and it changes the caller's list,
 * since the list is held by reference.
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class VolListCntlAdapter extends BaseAdapter {
    Context maincon;
    LayoutInflater Inflater;
    ArrayList<VolListItem> arSrc;
    int layout;

    public VolListCntlAdapter(Context context, int alayout, ArrayList<VolListItem> aarSrc) {
    	maincon = context;
        Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arSrc = aarSrc;
        layout = alayout;
    }

    public int getCount() {
    	return arSrc.size();
    }

    public String getItem(int pos) {
    	// Returns the raw clock string, not the VolListItem.
    	return arSrc.get(pos).cpu_clock;
    }

    public long getItemId(int pos) {
    	return pos;
    }

    public View getView(int position, View cnvtView, ViewGroup parent) {
    	final int fPosition;
    	// Captured as final so the focus listener writes back into this row's item.
    	fPosition = position;

    	// Recycled rows are reused and fully rebound below; each bind replaces the previous
    	// listeners.
    	if (cnvtView == null) {
            cnvtView = Inflater.inflate(layout, parent, false);
    	}

    	TextView tv1 = (TextView)cnvtView.findViewById(R.id.txtClock);
    	tv1.setText(arSrc.get(position).cpu_clock_disp);
    	tv1.setTextSize(16);
        tv1.setTextColor(Color.WHITE);

    	TextView tv3 = (TextView)cnvtView.findViewById(R.id.txtUnit);
    	tv3.setText(arSrc.get(position).volt_unit);
    	tv3.setTextSize(16);
        tv3.setTextColor(Color.WHITE);

        final EditText edt = (EditText)cnvtView.findViewById(R.id.edtVolt);
    	edt.setText(arSrc.get(position).volt_edt);
        edt.setTextColor(Color.CYAN);
        edt.setTextSize(16);
        edt.setClickable(true); 
        edt.setFocusable(true); 
        edt.setSingleLine();
        // keyboard input is only enabled while the field has focus
        edt.setInputType(InputType.TYPE_NULL);
        edt.setFilters(new InputFilter[] {});

        edt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { }
        });

        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
         	   if (hasFocus) { 
         		   arSrc.get(fPosition).hasFocus = true;
         		   // The given input type applies only while the field is focused and is replaced
         		   // with TYPE_NULL when focus leaves.
         		   edt.setInputType(0x00002000); 
         	   }
         	   else { 
         		   // This is the only write-back, so text in a still-focused field is not yet in
         		   // volt_edt.
         		   arSrc.get(fPosition).volt_edt = edt.getText().toString();
         		   edt.setInputType(InputType.TYPE_NULL);
         		   arSrc.get(fPosition).hasFocus = false;
         	   }
            }
        });

        return cnvtView;
    }
}
