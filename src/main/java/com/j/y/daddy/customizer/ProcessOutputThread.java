/*
 * Reads an input stream to its end on a separate thread and appends the text to a StringBuffer
 * supplied by the caller. The stream is closed when reading ends. The text is appended once, after
 * the whole stream has been read, so a caller should read msg only after the thread finishes.
 */
package com.j.y.daddy.customizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcessOutputThread extends Thread {
	  private InputStream is;
	  private StringBuffer msg;
	  public ProcessOutputThread(InputStream is, StringBuffer msg) {
		super();
		this.is = is;
		this.msg = msg;
	  }
	  @Override
	  public void run() {
		  try {
			  msg.append(getStreamString(is));
		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally {
			  if (is != null) {
				  try {
					  is.close();
				  } catch (IOException e) {
					  e.printStackTrace();
				  }
			  }
		  }
	  }
	  
	  private String getStreamString(InputStream is) {
		  BufferedReader reader = null;
		  // Stays empty if reading fails, so the thread then appends nothing.
		  String rtStr = "";
		  try {
			  reader = new BufferedReader(new InputStreamReader(is));
			  StringBuffer buffer = new StringBuffer();
			  String line = null;
			  
			  while ((line = reader.readLine()) != null) {
				  // readLine drops line terminators, so "a\nb\n" becomes "ab".
				  buffer.append(line);
			  }
			  
			  rtStr = buffer.toString();
			  rtStr = rtStr.trim();
			  
		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally {
			  if (reader != null) {
				  try {
					  reader.close();
				  } catch (IOException e) {
					  e.printStackTrace();
				  }
			  }
		  }
		  return rtStr;
	  }
	}
