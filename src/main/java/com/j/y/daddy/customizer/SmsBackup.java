package com.j.y.daddy.customizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * SMS and call-log backup and restore (menus 451, 452). The launching intent's "target" is "SMS"
 * or "CALL". A backup is a text file in the kind's folder on the SD card: a line of column names,
 * then one line per row, values separated by tabs; a value escapes \ tab CR LF as \\ \t \r \n, and
 * null is \N.
 */
public class SmsBackup extends Activity {
	/**
	 * Static so that the static setSingleChecked can reach the adapter of the list shown last.
	 */
	private static SmsListCntlAdapter mAdapter = null;
	private ArrayList<SmsListItem> listItem;
	private ListView ListBox;
	private String target;
	private Uri targetUri;
	private String backupPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsmain);

		target = getIntent().getStringExtra("target");
		// Any target other than "CALL" is treated as SMS.
		if (target.equals("CALL")) {
			targetUri = CallLog.Calls.CONTENT_URI;
			backupPath = Common.SDCardRootPath + getString(R.string.call_backup_path);
			setTitle(getString(R.string.title_head_calllogs));
		} else {
			targetUri = Uri.parse("content://sms");
			backupPath = Common.SDCardRootPath + getString(R.string.sms_backup_path);
			setTitle(getString(R.string.title_head_sms));
		}

		ListBox = (ListView) findViewById(R.id.listView31);
		ListBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				setSingleChecked(position);
			}
		});
		loadList();

		Button btn31 = (Button) findViewById(R.id.btn31);
		btn31.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				backupDialog();
			}
		});
		Button btn32 = (Button) findViewById(R.id.btn32);
		btn32.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				restoreDeleteDialog();
			}
		});
	}

	/**
	 * Checks the row at position and unchecks every other one.
	 */
	public static void setSingleChecked(int position) {
		// For example, tapping row 2 of 4 sets rows 0, 1 and 3 unchecked and row 2 checked, so at
		// most one row is ever checked.
		for (int i = 0; i < mAdapter.getCount(); i++) mAdapter.setChecked(i, i == position);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Lists the backup files of this kind, newest first, none checked.
	 */
	private void loadList() {
		listItem = new ArrayList<SmsListItem>();
		File[] files = new File(backupPath).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// The arguments are reversed, so a later modification time sorts first.
					return Long.compare(f2.lastModified(), f1.lastModified());
				}
			});
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (File f : files) {
				// Each row carries the file's URI, its name, a readable date and the raw
				// millisecond time as text, and starts unchecked.
				listItem.add(new SmsListItem(this, Uri.fromFile(f), f.getName(), df.format(new Date(f.lastModified())), f.lastModified() + "", false));
			}
		}
		mAdapter = new SmsListCntlAdapter(this, R.layout.smslist, listItem);
		ListBox.setAdapter(mAdapter);
	}

	private void showAlert(String msg) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.noti))
		.setMessage(msg)
		.setPositiveButton(getString(R.string.ok), null)
		.show();
	}

	/**
	 * Asks for the new backup's name; an empty name or one already used is refused.
	 */
	private void backupDialog() {
		View layout = getLayoutInflater().inflate(R.layout.smsbackup, null);
		((TextView) layout.findViewById(R.id.txt1)).setText(getString(R.string.sms_msg_01));
		final EditText edtName = (EditText) layout.findViewById(R.id.edtName);
		// The suggested name is the lowercased target, an underscore and the current date and time
		// from getCurrentDateTime(3).
		edtName.setText(target.toLowerCase() + "_" + Main.OCOM.getCurrentDateTime(3));

		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.sms_title_backup))
		.setView(layout)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = edtName.getText().toString().trim();
				if (name.length() == 0) {
					showAlert(getString(R.string.sms_msg_02));
				} else if (new File(backupPath, name).exists()) {
					showAlert(getString(R.string.sms_msg_03).replace("FILENAME", name));
				} else {
					runJob(false, name);
				}
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}

	/**
	 * Offers to restore or delete the checked backup. Nothing checked shows a message and stops.
	 */
	private void restoreDeleteDialog() {
		int checked = -1;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// If several rows were checked the last one would win, but setSingleChecked leaves at
			// most one.
			if (mAdapter.getChecked(i)) checked = i;
		}
		if (checked < 0) {
			showAlert(getString(R.string.sms_msg_06));
			return;
		}
		final String fileName = mAdapter.getItem(checked);

		new AlertDialog.Builder(this)
		.setTitle(getString(target.equals("CALL") ? R.string.call_title_backup_restore : R.string.sms_title_backup_restore))
		.setMessage(getString(R.string.sms_msg_07).replace("FILENAME", fileName))
		.setPositiveButton(getString(R.string.sms_title_restore), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				runJob(true, fileName);
			}
		})
		.setNeutralButton(getString(R.string.sms_title_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteConfirm(fileName);
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}

	private void deleteConfirm(final String fileName) {
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.sms_title_delete))
		.setMessage(getString(R.string.sms_msg_09).replace("FILENAME", fileName))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new File(backupPath, fileName).delete();
				loadList();
				showAlert(getString(R.string.sms_msg_10).replace("FILENAME", fileName));
			}
		})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}

	/**
	 * Backs up to, or restores from, the named file behind a spinner, then lists the files again
	 * and shows the outcome.
	 */
	private void runJob(final boolean restore, final String fileName) {
		// An indeterminate spinner that cannot be cancelled, so the screen stays blocked until
		// onPostExecute dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(restore ? R.string.sms_msg_12 : R.string.sms_msg_11), true, false);
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... arg0) {
				try {
					// Both kinds of job return a row count. Any exception becomes the sms_msg_05
					// text with ERROR replaced, so onPostExecute always has a message to show.
					int count = restore ? restoreRows(fileName) : backupRows(fileName);
					return getString(restore ? R.string.sms_msg_08 : R.string.sms_msg_04).replace("COUNT", count + "").replace("FILENAME", fileName);
				} catch (Exception e) {
					e.printStackTrace();
					return getString(R.string.sms_msg_05).replace("ERROR", e.toString());
				}
			}

			// Runs on the UI thread, which is why the list is reloaded here and not in
			// doInBackground.
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				loadList();
				showAlert(result);
			}
		}.execute();
	}

	/**
	 * Writes every row of the provider to the file. _id and thread_id are left out: the provider
	 * gives restored rows new ones.
	 */
	private int backupRows(String fileName) throws Exception {
		// Creates the folder for the first backup; later calls find it already there.
		new File(backupPath).mkdirs();
		Cursor c = getContentResolver().query(targetUri, null, null, null, null);
		PrintWriter out = new PrintWriter(new File(backupPath, fileName), "UTF-8");
		int count = 0;
		try {
			ArrayList<Integer> cols = new ArrayList<Integer>();
			// Column indices are gathered once, and the header below is written from the same
			// list, so header and rows always line up.
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (!c.getColumnName(i).equals("_id") && !c.getColumnName(i).equals("thread_id")) cols.add(i);
			}
			StringBuilder line = new StringBuilder();
			for (int j = 0; j < cols.size(); j++) line.append(j > 0 ? "\t" : "").append(c.getColumnName(cols.get(j)));
			out.print(line + "\n");
			while (c.moveToNext()) {
				line.setLength(0);
				// Each value is read as a string and escaped, so a tab or line break inside a
				// message cannot split it into extra columns or lines.
				for (int j = 0; j < cols.size(); j++) line.append(j > 0 ? "\t" : "").append(escape(c.getString(cols.get(j))));
				out.print(line + "\n");
				count++;
			}
		} finally {
			out.close();
			c.close();
		}
		return count;
	}

	/**
	 * Inserts every row of the file into the provider, next to the rows it already holds.
	 */
	private int restoreRows(String fileName) throws Exception {
		// Read as UTF-8, the charset backupRows writes with.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(backupPath, fileName)), "UTF-8"));
		int count = 0;
		try {
			// The limit of -1 keeps trailing empty fields: "a\t\t" splits into three values, not
			// one, so they stay aligned with the header.
			String[] cols = in.readLine().split("\t", -1);
			String line;
			while ((line = in.readLine()) != null) {
				String[] vals = line.split("\t", -1);
				ContentValues cv = new ContentValues();
				// Every value goes in as a String, or as null when the field was \N.
				for (int i = 0; i < cols.length; i++) cv.put(cols[i], unescape(vals[i]));
				// Each line becomes a new inserted row, so restoring the same file twice inserts
				// every row twice.
				getContentResolver().insert(targetUri, cv);
				count++;
			}
		} finally {
			in.close();
		}
		return count;
	}

	private static String escape(String v) {
		// A real null becomes \N, while a value that is literally backslash-N escapes to "\\N" and
		// so is not mistaken for null.
		if (v == null) return "\\N";
		// Backslashes are doubled first; otherwise the backslashes added for tab, CR and LF would
		// be doubled as well.
		return v.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String v) {
		// Only a field that is exactly \N means null.
		if (v.equals("\\N")) return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			char ch = v.charAt(i);
			// The character after a backslash decides the output: t, r and n give tab, CR and LF,
			// and any other character, such as a second backslash, is kept as it is.
			if (ch == '\\') {
				ch = v.charAt(++i);
				ch = ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'n' ? '\n' : ch;
			}
			sb.append(ch);
		}
		return sb.toString();
	}
}
