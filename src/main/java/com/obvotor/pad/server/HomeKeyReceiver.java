/*
 * Turns system broadcasts into PadService commands. A close-system-dialogs broadcast whose reason
 * extra is "homekey" starts the service with ACTION_SPP_OFF. Reason "recentapps" is only logged,
 * and a missing reason does nothing. Each time-tick broadcast starts the service with ACTION_SPP.
 * Other actions build the service intent but send nothing.
 */
package com.obvotor.pad.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.Logger;

public class HomeKeyReceiver extends BroadcastReceiver {
	private final String reasonExtra = "reason";
	private final String homeKeyValue = "homekey";
	private final String recentAppsValue = "recentapps";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final Intent serviceIntent = new Intent(context, PadService.class);
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(reasonExtra);
			if (reason != null) {
				if (reason.equals(homeKeyValue)) {
					Logger.info("PadHomeKeyReceiver", "按下HOME键");
					serviceIntent.setAction(PadService.ACTION_SPP_OFF);
					context.startService(serviceIntent);
				} else if (reason.equals(recentAppsValue)) {
					Logger.info("PadHomeKeyReceiver", "按下RECENT_APPS键");
				}
			}
		} else if (action.equals(Intent.ACTION_TIME_TICK)) {
			serviceIntent.setAction(PadService.ACTION_SPP);
			context.startService(serviceIntent);
		}
	}
}
