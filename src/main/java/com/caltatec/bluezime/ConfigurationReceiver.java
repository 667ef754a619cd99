/*
 * Broadcast receiver that ignores the intent's contents and, for any broadcast it is registered
 * for, tells the shared ButtonConfiguration to update itself.
 */
package com.caltatec.bluezime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConfigurationReceiver extends BroadcastReceiver
{
	final ButtonConfiguration configuration;
	
	ConfigurationReceiver(final ButtonConfiguration configuration)
	{
		super();
		this.configuration = configuration;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		configuration.update();
	}
}
