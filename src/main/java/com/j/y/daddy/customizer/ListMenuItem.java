/*
 * Holds one menu row, its icon number, name, index string, color and tab index, all set by its
 * constructor.
 */
package com.j.y.daddy.customizer;

public class ListMenuItem {

	int iCon = 0;
	int tabIndex = -1;
	String Name = "";
	String mIndex = "";
	int mColor;
	
	ListMenuItem(int aiCon, String aName, String aIndex, int color, int tab) {
		iCon = aiCon;
		Name = aName;
		mIndex = aIndex;
		mColor = color;
		tabIndex = tab;
	}
}
