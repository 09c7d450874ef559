package com.j.y.daddy.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends PhoneTest {

	@Test
	public void startFindsRootAndBusyboxAndShowsSixTabs() throws Exception {
		Main main = startMain();
		assertTrue(Main.RootFlag);
		assertTrue(Main.busyboxFlag);
		assertEquals("/system/xbin/busybox", Common.BusyBoxFilePath);
		ActionBar bar = main.getActionBar();
		assertEquals(6, bar.getTabCount());
		String[] titles = {"About", "Custom", "Tools", "Special", "TWRP", "Philz"};
		for (int i = 0; i < 6; i++) assertEquals(titles[i], bar.getTabAt(i).getText());
		int[] counts = {0, 18, 14, 8, 5, 5};
		for (int tab = 1; tab < 6; tab++) {
			bar.setSelectedNavigationItem(tab);
			idle();
			assertEquals(counts[tab], ((ListView) main.findViewById(LIST_IDS[tab])).getAdapter().getCount());
		}
		// first start shows the update history
		assertTrue(ShadowAlertDialog.getShownDialogs().size() > 0);
	}

	@Test
	public void startWithoutRootShowsAlertAndNoTabs() throws Exception {
		phone("su.refuse").createNewFile();
		Main main = startMain();
		assertEquals(false, Main.RootFlag);
		assertEquals(0, main.getActionBar().getTabCount());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
	}
}
