/*
 * Binds a list of GovCtrlListItem rows to views that each show a name beside an editable number.
 * When a row's field loses focus, the edit is stored into that item's gov_value in the caller's
 * list. The caller can therefore read edited values straight from the list it passed in.
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class GovCtrlListAdapter extends BaseAdapter {

	Context maincon;
	LayoutInflater Inflater;
	ArrayList<GovCtrlListItem> arSrc;
	int layout;

	public GovCtrlListAdapter(Context context, int alayout,
			ArrayList<GovCtrlListItem> aarSrc) {
		maincon = context;
		Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aarSrc;
		layout = alayout;
	}

	public int getCount() {
		return arSrc.size();
	}

	@Override
	public String getItem(int pos) {
		return arSrc.get(pos).gov_value + "";
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int position, View cnvtView, ViewGroup parent) {
		final int fPosition = position;
		if (cnvtView == null) {
			// A recycled view is reused as given. Every bind rewrites both texts and replaces the
			// focus listener, so a reused row edits the item at its new position.
			cnvtView = Inflater.inflate(layout, parent, false);
		}

		TextView tv1 = (TextView) cnvtView.findViewById(R.id.txtClock);
		tv1.setText(arSrc.get(position).gov_name);
		tv1.setTextColor(Color.WHITE);

		final EditText edt = (EditText) cnvtView.findViewById(R.id.edtVolt);
		edt.setText(arSrc.get(position).gov_value + "");
		edt.setTextColor(Color.CYAN);

		edt.setClickable(true);
		edt.setFocusable(true);
		edt.setSingleLine();
		// Store the edited value back into the item when the field loses focus
		edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Blank text stores 0. Other text is trimmed and parsed; text that is not an int
				// keeps the stored value and puts it back in the field.
				if (!hasFocus) {
					if (edt.getText().toString().trim().equals(""))
						arSrc.get(fPosition).gov_value = 0;
					else {
						try {
							arSrc.get(fPosition).gov_value = Integer.parseInt(edt
									.getText().toString().trim());
						} catch (NumberFormatException e) {
							edt.setText(arSrc.get(fPosition).gov_value + "");
						}
					}

					edt.clearFocus();
				}
			}
		});

		return cnvtView;
	}
}
