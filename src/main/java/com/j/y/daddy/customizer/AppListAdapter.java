/*
 * Backs a list view with ListItem rows: each row is inflated from the layout resource given to the
 * constructor and shows the item's icon, Name, Text and a checkbox that mirrors chkVal.
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class AppListAdapter extends BaseAdapter{
	Context maincon;
	LayoutInflater Inflater;
	ArrayList<ListItem> arSrc;
	int layout;

	public AppListAdapter(Context context, int alayout, ArrayList<ListItem> aarSrc){
		maincon = context;
		Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aarSrc;
		layout = alayout;
		}
			
		public int getCount(){
			return arSrc.size();
			}
			
		/**
		 * Returns only the row's Name string, not the ListItem itself.
		 */
		public String getItem(int position){
			return arSrc.get(position).Name;
			}
			
		/**
		 * The id is just the position, so ids change whenever the list is reordered.
		 */
		public long getItemId(int position){
			return position;
			}
			
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			
			// Only the inflate depends on the null check; every line below runs for recycled views
			// too, so a reused row never keeps another item's data.
			if (v == null)
				v = Inflater.inflate(layout, parent, false);
				ImageView imgv = (ImageView) v.findViewById(R.id.lvimg);
				imgv.setImageDrawable(arSrc.get(position).icon);
				TextView tv1 = (TextView) v.findViewById(R.id.salvtext1);
				tv1.setText(arSrc.get(position).Name);
				TextView tv2 = (TextView) v.findViewById(R.id.salvtext2);
				tv2.setText(arSrc.get(position).Text);
				CheckBox chk = (CheckBox) v.findViewById(R.id.salvchk);
				// A checkbox that is neither focusable nor clickable lets taps reach the list row,
				// and the box only displays chkVal.
				chk.setFocusable(false);
				chk.setClickable(false);
				chk.setChecked(arSrc.get(position).chkVal);
				
				return v;
 		}
	
}
