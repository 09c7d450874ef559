/*
 * Adapts a list of ListMenuItem entries for a list view: each row shows the item's iCon image and
 * its Name text in mColor, inflated from the given layout resource.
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

public class MenuListAdapter extends BaseAdapter {
	ArrayList<ListMenuItem> arSrc;
	Context maincon;
	LayoutInflater Inflater;
	int layout;

	public MenuListAdapter(Context context, int alayout, ArrayList<ListMenuItem> aarSrc) {
		maincon = context;
		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aarSrc;
		layout = alayout;
	}

	public int getCount() {
		return arSrc.size();
	}

	public String getItem(int position) {
		// Returns the item's mIndex string, not the item itself.
		return arSrc.get(position).mIndex;
	}

	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when one is given; only a new row is inflated, with
		// attachToRoot false so the list attaches it itself.
		if (view == null) {
			view = Inflater.inflate(layout, parent, false);
		}
		
		ImageView IVicon = (ImageView)view.findViewById(R.id.lvimg);
		IVicon.setImageResource(arSrc.get(position).iCon);        

		TextView IVtext = (TextView)view.findViewById(R.id.lvtext);
		IVtext.setText(arSrc.get(position).Name);
		IVtext.setTextColor(arSrc.get(position).mColor);
		
		return view;
	}
}
