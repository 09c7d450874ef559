/*
 * The constructor makes the start path end in '/' and falls back to the root when it is not a
 * directory. Show builds the list and the dialog, then calls onChanged, which the item clicks also
 * use to reload the adapter. onChanged uses adapter and dialog, so it works only after Show has
 * run. Every path it holds ends in '/', the root being just "/".
 */
package com.j.y.daddy.customizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File chooser dialog. It lists a folder (sub-folders first, ending in "/", then files), enters a
 * folder when tapped and goes up through "../". Tapping a file closes it and hands the folder,
 * ending in "/", and the file name to the OnFileSelectedListener; Cancel calls the
 * OnNotifyEventListener.
 */
public class OpenDialog implements OnPathChangedListener {
	private Context context;
	private String currPath;
	private String title;
	private AlertDialog dialog = null;
	private ArrayAdapter<String> adapter;
	private OnFileSelectedListener onFileSelected = null;
	private OnNotifyEventListener onCanceled = null;

	public OpenDialog(Context cntx, String path, String sTitle) {
		context = cntx;
		title = sTitle;
		// For example, "/sdcard" becomes "/sdcard/", and a folder that does not exist becomes "/".
		currPath = path.endsWith("/") ? path : path + "/";
		if (!new File(currPath).isDirectory()) currPath = "/";
	}

	public void setOnFileSelected(OnFileSelectedListener listener) { onFileSelected = listener; }

	public void setOnCanceled(OnNotifyEventListener listener) { onCanceled = listener; }

	public void Show() {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = adapter.getItem(position);
				// Going up from "/sdcard/Download/" gives "/sdcard/"; from "/sdcard/" the parent
				// is "/", which is kept without a second slash.
				if (item.equals("../")) {
					String parentPath = new File(currPath).getParent();
					onChanged(parentPath == null || parentPath.equals("/") ? "/" : parentPath + "/");
				} else if (item.endsWith("/")) {
					onChanged(currPath + item);
				} else {
					// Dismissed before the callback. The folder passed ends in '/', so the caller
					// can join it with the file name by plain concatenation.
					dialog.dismiss();
					if (onFileSelected != null) onFileSelected.onSelected(currPath, item);
				}
			}
		});
		dialog = new AlertDialog.Builder(context).setView(list).create();
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				// Passes this dialog as the sender.
				if (onCanceled != null) onCanceled.onNotify(OpenDialog.this);
			}
		});
		onChanged(currPath);
		dialog.show();
	}

	/** Lists the folder now shown, and shows its path under the title. */
	public void onChanged(String path) {
		currPath = path;
		adapter.clear();
		// The root has no "../" entry, so navigation cannot go above it.
		if (!path.equals("/")) adapter.add("../");
		File[] entries = new File(path).listFiles();
		// An unreadable folder gives null, which is listed as empty: only "../" is shown.
		if (entries == null) entries = new File[0];
		// Sorted by path name, so within each of the two passes below entries keep that order.
		Arrays.sort(entries);
		for (File f : entries) if (f.isDirectory()) adapter.add(f.getName() + "/");
		for (File f : entries) if (!f.isDirectory()) adapter.add(f.getName());
		dialog.setTitle(title + "\n" + path);
	}
}
