/*
 * Robolectric tests for BuildPropManager, reached the way a user reaches it: open starts Main,
 * taps menu 403 and builds the activity from the intent Main started. The first test updates one
 * value, deletes another row, appends a new property and applies, then reads the build.prop file
 * back to check the three changes and one untouched line. The second shows that an empty name
 * brings up the alert and adds no row. The helpers it calls come from PhoneTest.
 */
package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BuildPropTest extends PhoneTest {

	@Test
	public void editDeleteAppendAndApply() throws Exception {
		BuildPropManager a = open();
		row(a, "wifi.supplicant_scan_interval");
		((EditText) dialog().findViewById(R.id.txtValue)).setText("120");
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		row(a, "persist.sys.ui.hw");
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		append(a, "ro.config.hw_quickpoweron", "true");
		a.findViewById(R.id.btnapply).performClick();
		idle();

		String prop = read("system/build.prop");
		// The newlines on both sides make the check match a whole line, not a prefix of a longer
		// value.
		assertTrue(prop.contains("\nwifi.supplicant_scan_interval=120\n"));
		assertFalse(prop.contains("persist.sys.ui.hw"));
		assertTrue(prop.contains("\nro.config.hw_quickpoweron=true\n"));
		// A row that was never edited must survive the rewrite unchanged.
		assertTrue(prop.contains("\nro.sf.lcd_density=320\n"));
	}

	@Test
	public void appendWithEmptyNameIsStopped() throws Exception {
		BuildPropManager a = open();
		ListView list = (ListView) a.findViewById(R.id.listView31);
		int rows = list.getAdapter().getCount();
		append(a, "", "true");
		// The alert is identified by its exact message text.
		assertEquals("Enter a property name.", shadowOf(dialog()).getMessage().toString());
		assertEquals(rows, list.getAdapter().getCount());
	}

	private static BuildPropManager open() {
		Main main = startMain();
		tap(main, 2, "403");
		return Robolectric.buildActivity(BuildPropManager.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the row of the named property, which opens its edit popup. */
	private static void row(BuildPropManager a, String name) {
		ListView list = (ListView) a.findViewById(R.id.listView31);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The exact property name is matched against the adapter's source items.
			if (name.equals(((PropListAdapter) list.getAdapter()).arSrc.get(i).Name)) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void append(BuildPropManager a, String name, String value) {
		// Menu.FIRST is the id that BuildPropManager gives its append item.
		shadowOf(a).clickMenuItem(Menu.FIRST);
		idle();
		((EditText) dialog().findViewById(R.id.txtName)).setText(name);
		((EditText) dialog().findViewById(R.id.txtValue)).setText(value);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}
}
