/*
 * Keeps one entry per name=value line of the build.prop file in four index-aligned lists plus the
 * displayed items, and records edits as flags instead of touching the file. Tapping a row opens a
 * popup whose buttons change the row's flag and value through setRow, which also recolours it.
 * Apply gathers only the flagged rows and passes them as parallel lists to
 * Main.OSYS.setBuildPropValues. On success, loadProps rebuilds every list from the rewritten file,
 * so all flags and dropped appended rows disappear.
 */
package com.j.y.daddy.customizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * build.prop editor (menu 403). Lists the name=value lines of build.prop; a tapped row can be
 * updated, deleted or restored, and the options menu appends a new row or finds one. Apply hands
 * the changed rows to SystemProcess.setBuildPropValues; cancel leaves.
 */
public class BuildPropManager extends Activity {
	private Context context = this;
	/**
	 * Flags sent to setBuildPropValues: U for a changed value, D for a removed line, A for a new
	 * line. A row whose flag is the empty string is never sent.
	 */
	private static final String flagUpdate = "U";
	private static final String flagDelete = "D";
	private static final String flagAppend = "A";
	/**
	 * Ids of the options-menu items; the test opens the append popup by clicking Menu.FIRST.
	 */
	private static final int menuAppend = Menu.FIRST;
	private static final int menuFind = Menu.FIRST + 1;

	/**
	 * Index-aligned with the rows: the original line ("" for an appended row), the flag ("" for
	 * no change), the name and the value.
	 */
	private ArrayList<String> orgProps;
	private ArrayList<String> propFlags;
	private ArrayList<String> propNames;
	private ArrayList<String> propValues;

	/**
	 * The displayed rows. Each item gets its own index as text, which the click listener parses
	 * back to find the row in the parallel lists.
	 */
	private ArrayList<ListPropItem> listItem;
	private ListView ListBox;
	PropListAdapter mAdapter;

	AdapterView.OnItemClickListener ListBoxOnItemClickListener =
		new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				editProp(Integer.parseInt(mAdapter.getItem(position)));
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buildpropmain);
		setTitle(getString(R.string.app_name_buildprop));

		ListBox = (ListView) findViewById(R.id.listView31);
		ListBox.setOnItemClickListener(ListBoxOnItemClickListener);
		((TextView) findViewById(R.id.txtfree1)).setText(getString(R.string.C_BUILD_PROP_FILE));
		// Must run after ListBox is found, because loadProps sets its adapter.
		loadProps();

		Button btnapply = (Button) findViewById(R.id.btnapply);
		btnapply.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				applyProps();
			}
		});
		Button btncancel = (Button) findViewById(R.id.btncancel);
		btncancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, menuAppend, Menu.NONE, getString(R.string.btn_append));
		menu.add(Menu.NONE, menuFind, Menu.NONE, getString(R.string.find));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == menuAppend) {
			appendProp();
		} else if (item.getItemId() == menuFind) {
			findProp();
		}
		return true;
	}

	/**
	 * Reads every name=value line of build.prop into the rows; comments and other lines are left
	 * out.
	 */
	private void loadProps() {
		// Fresh lists on every load, so a reload after apply starts with no flags and no appended
		// rows.
		orgProps = new ArrayList<String>();
		propFlags = new ArrayList<String>();
		propNames = new ArrayList<String>();
		propValues = new ArrayList<String>();
		listItem = new ArrayList<ListPropItem>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(getString(R.string.C_BUILD_PROP_FILE)));
			String line;
			while ((line = br.readLine()) != null) {
				// A line is taken only if it has an '=' after its first character and does not
				// start with '#' once trimmed; blank lines and "=1" are skipped. The value is
				// split at the first '=', so "a=b=c" gives name "a" and value "b=c".
				int idx = line.indexOf("=");
				if (line.trim().startsWith("#") || idx < 1) continue;
				addRow(line, "", line.substring(0, idx).trim(), line.substring(idx + 1).trim());
			}
			br.close();
		} catch (Exception e) {
			// On a read failure the rows read so far are still listed, because the adapter is set
			// after the catch.
			showAlert(e.toString());
		}
		// On the first load mAdapter is still null here, so setRow skipped its notify for every
		// row added above.
		mAdapter = new PropListAdapter(this, R.layout.buildproplist, listItem);
		ListBox.setAdapter(mAdapter);
	}

	private void addRow(String org, String flag, String name, String value) {
		orgProps.add(org);
		propFlags.add(flag);
		propNames.add(name);
		propValues.add(value);
		// The index text is the list size before adding, which equals this row's position in all
		// four lists.
		listItem.add(new ListPropItem(R.drawable.icon, name, value, String.valueOf(listItem.size()), Color.WHITE));
		// Gives the new row the colour of its flag; for example, an appended row with flag A turns
		// green.
		setRow(listItem.size() - 1, flag, value);
	}

	/**
	 * Sets a row's flag and value, and its colour: white unchanged, yellow updated, green appended,
	 * grey deleted (an appended row that is deleted or restored is dropped, so it is grey with no
	 * flag).
	 */
	private void setRow(int idx, String flag, String value) {
		propFlags.set(idx, flag);
		propValues.set(idx, value);
		ListPropItem mi = listItem.get(idx);
		mi.Text = value;
		// Order matters: an appended row whose flag was cleared by delete or restore has an empty
		// original line and no flag, so it falls to grey, not white.
		if (flag.equals(flagUpdate)) mi.Color = Color.YELLOW;
		else if (flag.equals(flagAppend)) mi.Color = Color.GREEN;
		else if (flag.equals(flagDelete) || orgProps.get(idx).equals("")) mi.Color = Color.GRAY;
		else mi.Color = Color.WHITE;
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	private void editProp(final int idx) {
		final View dview = getLayoutInflater().inflate(R.layout.buildproppop, null);
		((TextView) dview.findViewById(R.id.txtName)).setText(propNames.get(idx));
		((EditText) dview.findViewById(R.id.txtValue)).setText(propValues.get(idx));
		// Only appended rows have an empty original line; loaded rows always hold the full text.
		final boolean appended = orgProps.get(idx).equals("");

		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.app_name_buildprop))
		.setView(dview)
		.setPositiveButton(getString(R.string.btn_update),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String value = ((EditText) dview.findViewById(R.id.txtValue)).getText().toString().trim();
					// An appended row keeps flag A after an edit, so it is still sent as a new
					// line and not as an update of a line that does not exist.
					setRow(idx, appended ? flagAppend : flagUpdate, value);
				}
			})
		.setNeutralButton(getString(R.string.btn_delete),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Deleting an appended row clears its flag, so applyProps skips it and it is
					// never written. It stays listed in grey with its value.
					setRow(idx, appended ? "" : flagDelete, propValues.get(idx));
				}
			})
		.setNegativeButton(getString(R.string.btn_restore),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String org = orgProps.get(idx);
					// A loaded row gets back the value after the first '=' of its original line.
					// An appended row keeps its value but loses its flag, which greys it out and
					// keeps it from being applied.
					setRow(idx, "", appended ? propValues.get(idx) : org.substring(org.indexOf("=") + 1).trim());
				}
			})
		.show();
	}

	private void appendProp() {
		final View dview = getLayoutInflater().inflate(R.layout.buildpropadd, null);

		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.btn_append))
		.setView(dview)
		.setPositiveButton(getString(R.string.btn_append),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String name = ((EditText) dview.findViewById(R.id.txtName)).getText().toString().trim();
					String value = ((EditText) dview.findViewById(R.id.txtValue)).getText().toString().trim();
					// An empty name adds no row; the test checks both the message and the
					// unchanged row count.
					if (name.equals("")) {
						showAlert("Enter a property name.");
					} else {
						addRow("", flagAppend, name, value);
						// Scrolls to the new row, which is always last.
						ListBox.setSelection(listItem.size() - 1);
					}
				}
			})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}

	/**
	 * Scrolls to the first row whose name holds the text.
	 */
	private void findProp() {
		final EditText edt = new EditText(this);

		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.find))
		.setView(edt)
		.setPositiveButton(getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The match is a case-sensitive substring of the name. Empty search text
					// matches the first row, because indexOf("") is 0. With no match the list does
					// not move.
					for (int i = 0; i < listItem.size(); i++) {
						if (listItem.get(i).Name.indexOf(edt.getText().toString().trim()) >= 0) {
							ListBox.setSelection(i);
							break;
						}
					}
				}
			})
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}

	/**
	 * Hands the flagged rows to setBuildPropValues, then reads build.prop again and offers the
	 * reboot that the changes need.
	 */
	private void applyProps() {
		ArrayList<String> orgs = new ArrayList<String>();
		ArrayList<String> flags = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		// Keeps the four lists aligned while dropping unflagged rows; for example, with one U row
		// among 300, each list gets exactly one element.
		for (int i = 0; i < propFlags.size(); i++) {
			if (!propFlags.get(i).equals("")) {
				orgs.add(orgProps.get(i));
				flags.add(propFlags.get(i));
				names.add(propNames.get(i));
				values.add(propValues.get(i));
			}
		}

		// The rows are reloaded only when setBuildPropValues reports success; otherwise the flags
		// stay, so apply can be tried again.
		if (Main.OSYS.setBuildPropValues(orgs, flags, names, values)) {
			loadProps();
			Main.OCOM.goRebootConfirm(context, "reboot", getString(R.string.messsage1001));
		} else {
			showAlert(getString(R.string.messsage1006));
		}
	}

	private void showAlert(String msg) {
		new AlertDialog.Builder(this)
		.setTitle("Notification")
		.setMessage(msg)
		.setPositiveButton(getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
		.show();
	}
}
