/*
 * Starts Main, selects every action bar tab in turn and prints a text picture of the screen to
 * standard output: root and busybox state, each tab's title, each list entry's code followed by
 * its label, and the body of any dialog still showing.
 */
package com.j.y.daddy.customizer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: launches Main on the phone stand-in as the launcher does, and prints what the screen
 * shows. Run it with: stubs/device/run mvn -q test -Dtest=Launch
 */
public class Launch extends PhoneTest {

	@Test
	public void start() {
		Main main = startMain();
		StringBuilder screen = new StringBuilder("root " + Main.RootFlag + ", busybox " + Common.BusyBoxFilePath + "\n");
		ActionBar bar = main.getActionBar();
		for (int tab = 0; tab < bar.getTabCount(); tab++) {
			screen.append("[").append(bar.getTabAt(tab).getText()).append("]\n");
			bar.setSelectedNavigationItem(tab);
			idle();
			// Tab 0 has no list, matching the 0 in LIST_IDS, so only its title is printed.
			ListView list = tab == 0 ? null : (ListView) main.findViewById(LIST_IDS[tab]);
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				screen.append("  ").append(list.getAdapter().getItem(i))
						.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lvtext)).getText()).append("\n");
			}
		}
		AlertDialog dialog = dialog();
		if (dialog != null && dialog.isShowing()) {
			TextView body = (TextView) dialog.findViewById(R.id.infoText);
			// A showing dialog without an infoText view still gets a Dialog line, with an empty
			// body.
			screen.append("Dialog: ").append(body != null ? body.getText() : "").append("\n");
		}
		System.out.println(screen);
	}
}
