/*
 * Feeds SmsListItem rows into a list view and reuses convertView when one is passed in. Each row
 * has two white text lines and a radio button. getChecked and setChecked read and write chkVal in
 * the shared list, and getView shows that value. Clicking a radio only tells
 * SmsBackup.setSingleChecked which position was clicked, so SmsBackup must update the flags and
 * refresh the list.
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class SmsListCntlAdapter extends BaseAdapter{
	Context maincon;
	LayoutInflater Inflater;
	ArrayList<SmsListItem> arSrc;
	int layout;

	public SmsListCntlAdapter(Context context, int alayout, ArrayList<SmsListItem> aarSrc){
		maincon = context;
		Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aarSrc;
		layout = alayout;
	}

	public int getCount() {
		return arSrc.size();
	}

	/**
	 * Returns the item's file name rather than the SmsListItem itself.
	 */
	public String getItem(int position) {
		return arSrc.get(position).fileName;
	}
	public boolean getChecked(int position) {
		return arSrc.get(position).chkVal;
	}
	public void setChecked(int position, boolean chkval) {
		arSrc.get(position).chkVal = chkval;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		// A final copy is needed so the click listener can capture this row's position.
		final int fnlPosition = position;
		if(convertView == null){
			convertView = Inflater.inflate(layout, parent, false);
		}

		TextView tv1 = (TextView)convertView.findViewById(R.id.salvtext1);
		tv1.setText(arSrc.get(position).dispName);
		tv1.setTextColor(Color.WHITE);
		TextView tv2 = (TextView)convertView.findViewById(R.id.salvtext2);
		tv2.setText(arSrc.get(position).dispDate);
		tv2.setTextColor(Color.WHITE);

		RadioButton chk = (RadioButton)convertView.findViewById(R.id.salvchk);
		// Keeping the radio unfocusable lets the list row itself still receive item clicks.
		chk.setFocusable(false);
		chk.setClickable(true);
		chk.setChecked(arSrc.get(position).chkVal);
		chk.setOnClickListener(new View.OnClickListener() { 		   
			public void onClick(View v) { 
				SmsBackup.setSingleChecked(fnlPosition);
			} 
		});

		return convertView;
	}
}
