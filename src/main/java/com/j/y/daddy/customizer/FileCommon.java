/*
 * Lists the names of app packages, and of files with a given extension, as sorted string lists or
 * File arrays. The system listing reads /app and /priv-app under Common.SystemRootPath. The SD
 * card listing reads a folder the caller passes. Both take folder names from API 21 and plain file
 * names on older releases, then sort the names case-insensitively. getSDCardAppFiles,
 * getFilesArray and getFiles first ask Common.CheckSD whether the card is ready. Every listing
 * method catches Exception and reports it with an alert, a log line or a stack trace.
 */
package com.j.y.daddy.customizer;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

public class FileCommon {

	/**
	 * Splits a name at every dot. StringTokenizer drops empty pieces, so "framework-res.apk" gives
	 * [framework-res, apk], "a..b" gives [a, b] and ".b" gives [b]. A name with no dot comes back
	 * as a one-element list.
	 */
	public ArrayList<String> FileTokenizer(String FileName) {
		String token;
		StringTokenizer st;
		final ArrayList<String> resultList = new ArrayList<String>();

		st = new StringTokenizer(FileName, ".");
		while (st.hasMoreTokens()) {
			token = st.nextToken().toString();
			resultList.add(token);
		}

		return resultList;
	}

	/**
	 * Gathers names from both folders into one list, with the /app entries added first, and sorts
	 * the whole list at the end.
	 */
	public ArrayList<String> getSystemAppFiles(final Context cntxt, Common Ocom) {
		final ArrayList<String> resultList = new ArrayList<String>();
		String strTmp = "";
		String sysAppDir = Common.SystemRootPath;

		try {
			File sdfile = new File(sysAppDir + "/app");
			File[] listFiles = sdfile.listFiles();
			if (listFiles != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					for (int i = 0; i < listFiles.length; i++) {
						File fl = listFiles[i];
						if (fl.isDirectory()) {
							strTmp = listFiles[i].getName().toString();
							resultList.add(strTmp);
						}
					}
				} else {
					for (int i = 0; i < listFiles.length; i++) {
						File fl = listFiles[i];
						if (fl.isFile()) {
							strTmp = listFiles[i].getName().toString();
							resultList.add(strTmp);
						}
					}
				}
			}

			// priv-app is collected the same way: folders from API 21, plain files before.
			File sdfile2 = new File(sysAppDir + "/priv-app");
			if (sdfile2.exists()) {
				listFiles = sdfile2.listFiles();
				if (listFiles != null) {
					for (int i = 0; i < listFiles.length; i++) {
						File fl = listFiles[i];

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? fl.isDirectory() : fl.isFile()) {
							strTmp = listFiles[i].getName().toString();
							resultList.add(strTmp);
						}
					}
				}
			}

			// listFiles holds the priv-app listing when that folder exists and the /app listing
			// otherwise. The alert fires when that listing returned null or when no name was
			// gathered at all.
			if ((listFiles == null) || resultList.size() < 1) {
				Ocom.showAlert(cntxt.getString(R.string.sysapp_message_84));
			} else {
				Collections.sort(resultList, String.CASE_INSENSITIVE_ORDER);
			}

		} catch (Exception e) {
			// Any exception becomes an alert with its text, and the names gathered before it are
			// returned.
			Ocom.showAlert(e.toString());
		}
		return resultList;
	}

	/**
	 * When CheckSD reports the card not ready, an alert shows and an empty list is returned. A
	 * folder that cannot be listed also gives an empty list, but with no alert.
	 */
	public ArrayList<String> getSDCardAppFiles(final Context cntxt,
			Common Ocom, String tarSDPath) {
		final ArrayList<String> resultList = new ArrayList<String>();
		String strTmp = "";
		String sdPath = tarSDPath;

		try {
			if (Ocom.CheckSD()) {
				File sdfile = new File(sdPath);
				File[] listFiles = sdfile.listFiles();

				if (listFiles != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						for (int i = 0; i < listFiles.length; i++) {
							File fl = listFiles[i];
							if (fl.isDirectory()) {
								strTmp = listFiles[i].getName().toString();
								resultList.add(strTmp);
							}
						}
					} else {

						for (int i = 0; i < listFiles.length; i++) {
							File fl = listFiles[i];
							if (fl.isFile()) {
								strTmp = listFiles[i].getName().toString();
								resultList.add(strTmp);
							}

						}
					}
					Collections.sort(resultList, String.CASE_INSENSITIVE_ORDER);
				}

			} else {
				Ocom.showAlert(cntxt.getString(R.string.sdcardnotready));
			}
		} catch (Exception e) {
			Ocom.showAlert(e.toString());
		}
		return resultList;
	}

	/**
	 * Unlike getSDCardAppFiles, failures only go to the log under the FileError tag, so callers
	 * just see an empty list.
	 */
	public ArrayList<String> getFilesArray(final Context cntxt, Common Ocom,
			String tarPath, final String fext) {
		final ArrayList<String> resultList = new ArrayList<String>();
		String strTmp = "";

		try {
			if (Ocom.CheckSD()) {
				final String sfilter = fext;
				final FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(final File dir, final String fname) {
						// Only the file name is lowercased, so fext must be lowercase to match.
						// With fext ".apk", "Theme.APK" matches; with ".APK", nothing does.
						final String name = fname.toLowerCase();
						return name.endsWith(sfilter);
					}
				};

				File sdfile = new File(tarPath);
				File[] listFiles = sdfile.listFiles(filter);

				if (listFiles != null) {
					for (int i = 0; i < listFiles.length; i++) {
						File fl = listFiles[i];
						if (fl.isFile()) {
							strTmp = listFiles[i].getName().toString();
							resultList.add(strTmp);
						}
					}
					Collections.sort(resultList, String.CASE_INSENSITIVE_ORDER);
				}

			} else {
				Log.d("FileError", cntxt.getString(R.string.sdcardnotready));
			}
		} catch (Exception e) {
			Log.d("FileError", e.toString());
		}
		return resultList;
	}

	/**
	 * Uses the same filter as getFilesArray, but keeps listFiles order and skips the isFile check,
	 * so a folder whose name ends with fext is included. Returns null when the card is not ready,
	 * the folder cannot be listed or an exception is caught.
	 */
	public File[] getFiles(final Context cntxt, Common Ocom, String tarPath,
			final String fext) {
		File[] lstFiles = null;

		try {
			if (Ocom.CheckSD()) {
				final String sfilter = fext;
				final FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(final File dir, final String fname) {
						final String name = fname.toLowerCase();
						return name.endsWith(sfilter);
					}
				};

				File sdfile = new File(tarPath);
				lstFiles = sdfile.listFiles(filter);
			} else {
				Log.d("FileError", cntxt.getString(R.string.sdcardnotready));
			}
		} catch (Exception e) {
			Log.d("FileError", e.toString());
		}
		return lstFiles;
	}

	/**
	 * Like getFiles, but without the CheckSD test, so tarPath is listed whatever the card state.
	 * Errors print a stack trace and return null.
	 */
	public File[] getFilesNormal(final Context cntxt, Common Ocom,
			String tarPath, final String fext) {
		File[] lstFiles = null;
		final String sfilter = fext;
		try {
			final FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(final File dir, final String fname) {
					final String name = fname.toLowerCase();
					return name.endsWith(sfilter);
				}
			};

			File sdfile = new File(tarPath);
			lstFiles = sdfile.listFiles(filter);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lstFiles;
	}

}
