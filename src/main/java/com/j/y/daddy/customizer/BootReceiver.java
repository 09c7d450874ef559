/*
 * Starts AndromizerStartUpService on any broadcast it receives, without looking at the intent's
 * action or extras.
 */
package com.j.y.daddy.customizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the start-up service once the phone has booted.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AndromizerStartUpService.class));
	}
}
