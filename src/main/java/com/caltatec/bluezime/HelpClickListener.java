/*
 * Preference click handler that logs the click and starts the HID session for the shared settings,
 * returning false so default click handling still runs.
 */
package com.caltatec.bluezime;

import android.preference.Preference;
import android.util.Log;

final class HelpClickListener implements Preference.OnPreferenceClickListener
{
	final BluezIMESettings settings;
	
	HelpClickListener(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		Log.e("boy", "help");
		BluezIMESettings.startHidSession(settings);
		return false;
	}
}
