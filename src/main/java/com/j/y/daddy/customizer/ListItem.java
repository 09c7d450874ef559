/*
 * Holds one package row, its location, package name, icon, label, name, text and checked flag, all
 * set by the constructor.
 */
package com.j.y.daddy.customizer;

import android.graphics.drawable.Drawable;

class ListItem {

	String pkgloc = "";
	String pkgname = "";
    boolean chkVal = true;
    Drawable icon = null;
	CharSequence label = "";
	String Name = "";
	String Text = "";

	ListItem(String apkLoc, String apkgname, Drawable aicon, CharSequence alabel, String aName, String aText, boolean chk) {
		pkgloc = apkLoc;
		pkgname = apkgname;
        icon = aicon;
        label = alabel;
		Name = aName;
		Text = aText;
		chkVal = chk;
	}

}
