/*
 * Dialog button handler that opens the system location-source settings screen; it is started for a
 * result with request code 1, so the settings activity receives that code in onActivityResult on
 * return.
 */
package com.caltatec.bluezime;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener
{
	final BluezIMESettings settings;
	
	LocationSettingsClickListener(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		settings.startActivityForResult(intent, 1);
	}
}
