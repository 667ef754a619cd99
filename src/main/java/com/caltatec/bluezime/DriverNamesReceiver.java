/*
 * Fills every driver list preference from the first driver-names broadcast. Internal driver names
 * become the entry values. Labels come from the app's localized display names where available,
 * falling back to the display names sent in the intent. After the lists are populated and enabled,
 * the settings screen is refreshed.
 */
package com.caltatec.bluezime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;

import com.newgame.keyboardsdk.R;

final class DriverNamesReceiver extends BroadcastReceiver
{
	final BluezIMESettings settings;
	
	DriverNamesReceiver(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Only the first broadcast takes effect; once driverNames is set, later broadcasts are
		// ignored.
		if(settings.driverNames == null)
		{
			settings.driverNames = intent.getStringArrayExtra("drivernames");
			settings.driverDisplayNames = intent.getStringArrayExtra("driverdisplaynames");
			CharSequence[] entries = new CharSequence[settings.driverNames.length];
			CharSequence[] entryValues = new CharSequence[entries.length];
			String[] driverDisplayNamesLocal = settings.getResources().getStringArray(R.array.driver_displaynames);
			
			for(int i = 0; i < entries.length; i++)
			{
				// The localized label at position i is used when the resource array has more than
				// i entries; with 3 local labels and 5 drivers, entries 0 to 2 come from resources
				// and 3 to 4 from the intent.
				if(driverDisplayNamesLocal.length > i)
					entries[i] = driverDisplayNamesLocal[i];
				else
					entries[i] = settings.driverDisplayNames[i];
				entryValues[i] = settings.driverNames[i];
			}
			
			ListPreference listPreferences[] = settings.listPreferences;
			int length = listPreferences.length;
			for(int i = 0; i < length; i++)
			{
				ListPreference listPreference = listPreferences[i];
				listPreference.setEntries(entries);
				listPreference.setEntryValues(entryValues);
				listPreference.setEnabled(true);
			}
			
			settings.refresh();
		}
	}
}
