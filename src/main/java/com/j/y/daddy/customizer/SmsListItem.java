/*
 * The constructor builds the row's display text itself, using the file name as the display name
 * and prefixing the backup time with "backed-up: ".
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.net.Uri;

/**
 * Data held by one row of the SMS backup list.
 */
public class SmsListItem {
	boolean chkVal;
	Uri uri;
	String dispName;
	String dispDate;
  String fileName;
  String fileDateTime;
	String lFileDateMili;
  
  SmsListItem(Context cntx, Uri iUri, String fName, String fDateTime, String lfiledatemilli, boolean chkFlag) {
  	
    fileName = fName;
    fileDateTime = fDateTime;
    chkVal = chkFlag;
    uri = iUri;
    lFileDateMili = lfiledatemilli;
    
    dispName = fileName;
    dispDate = "backed-up: " + fileDateTime;
  }
}
