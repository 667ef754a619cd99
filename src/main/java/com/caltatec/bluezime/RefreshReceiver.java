/*
 * Broadcast receiver that refreshes the shared settings screen for any broadcast it is registered
 * for, without reading the intent.
 */
package com.caltatec.bluezime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver
{
	final BluezIMESettings settings;
	
	RefreshReceiver(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		settings.refresh();
	}
}
