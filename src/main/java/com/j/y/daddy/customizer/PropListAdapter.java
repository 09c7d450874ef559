/*
 * Adapts a list of ListPropItem to list rows inflated from the given layout resource. Each row
 * shows the item's icon, its name and its text, and both texts use the item's color. Rows handed
 * back as convertView are reused, and an item's id is simply its position.
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class PropListAdapter extends BaseAdapter {
	 
	Context maincon;
	LayoutInflater Inflater;
	ArrayList<ListPropItem> arSrc;
	int layout;
 
	public PropListAdapter(Context context, int alayout, ArrayList<ListPropItem> aarSrc) {
	    maincon = context;
	    Inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    arSrc = aarSrc;
	    layout = alayout;
	}
 
	public int getCount() {
	    return arSrc.size();
	}
 
	/**
	 * Returns the item's strIndex string rather than the ListPropItem itself, so callers of
	 * getItem receive that key.
	 */
	public String getItem(int position) {
	    return arSrc.get(position).strIndex;
	}
 
	public long getItemId(int position) {
	    return position;
	}
 
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A new row is inflated only when no recycled row is given; a reused row still carries the
	    // old item's values, so every field is set again below.
	    if (convertView == null) {
	        // attachToRoot is false because the list view adds the returned row itself.
	        convertView = Inflater.inflate(layout, parent, false);
	    }
 
	    ImageView img = (ImageView) convertView.findViewById(R.id.lvimg);
	    img.setImageResource(arSrc.get(position).iCon);
 
	    TextView tv = (TextView) convertView.findViewById(R.id.lvtext);
	    tv.setText(arSrc.get(position).Name);
	    tv.setTextColor(arSrc.get(position).Color);
	    
	    TextView ed = (TextView) convertView.findViewById(R.id.lvvalue);
	    ed.setText(arSrc.get(position).Text);
	    ed.setTextColor(arSrc.get(position).Color);
 
	    return convertView;
	}
}
