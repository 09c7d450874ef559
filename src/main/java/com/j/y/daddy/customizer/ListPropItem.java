/*
 * Holds one property row, its icon number, name, text, index string and color, all set by the
 * constructor.
 */
package com.j.y.daddy.customizer;

class ListPropItem {

	int iCon;
	String Name = "";
	String strIndex = "";
	String Text = "";
	int Color = 0;

	ListPropItem(int aiCon, String aName, String aText, String sidx, int tcolor) {
		iCon = aiCon;
		Name = aName;
		Text = aText;
		strIndex = sidx;
		Color = tcolor;
	}

}
