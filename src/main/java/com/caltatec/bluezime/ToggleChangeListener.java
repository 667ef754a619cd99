/*
 * Passes a toggle preference's new boolean value to the button configuration's enabled flag and
 * always accepts the change.
 */
package com.caltatec.bluezime;

import android.preference.Preference;

final class ToggleChangeListener implements Preference.OnPreferenceChangeListener
{
	final BluezIMESettings settings;
	
	ToggleChangeListener(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object value)
	{
		// The value must be a Boolean; any other type makes this cast throw.
		settings.buttonConfiguration.setEnabled(((Boolean)value).booleanValue());
		return true;
	}
}
