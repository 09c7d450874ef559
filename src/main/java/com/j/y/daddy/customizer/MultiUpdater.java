package com.j.y.daddy.customizer;

import android.content.Context;
import android.view.View;

/**
 * Kernel and recovery update in one go (menu 351).
 */
public class MultiUpdater {
	private Context currActivity;
	private View layoutPub;

	public MultiUpdater(Context cntx, View vw) {
		currActivity = cntx;
		layoutPub = vw;
	}

	public void MultiUpdaterDialog() {
	}
}
