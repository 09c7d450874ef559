/*
 * Holds one row for GovCtrlListAdapter: gov_name is shown as the row's label, and gov_value is
 * displayed and overwritten when the row's field is edited.
 */
package com.j.y.daddy.customizer;

import android.content.Context;

public class GovCtrlListItem {
	Context context;
	String gov_name;
	String gov_full_name;
	long gov_value;
	long gov_org_value;
	int gov_type;

	GovCtrlListItem(Context cntx, String igov_name, String igov_full_name,
			long igov_value, long igov_org_value, int itype) {
		context = cntx;
		gov_name = igov_name;
		gov_full_name = igov_full_name;
		gov_value = igov_value;
		gov_org_value = igov_org_value;
		gov_type = itype;
	}
}
