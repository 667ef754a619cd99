/*
 * Accepts a preference change only when the new value is a string that parses to an integer of
 * zero or more; that integer is passed to the button configuration as its index.
 */
package com.caltatec.bluezime;

import android.preference.Preference;

final class NonNegativeIntChangeListener implements Preference.OnPreferenceChangeListener
{
	final BluezIMESettings settings;
	
	NonNegativeIntChangeListener(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object value)
	{
		boolean flag = false;
		if(value instanceof String)
		{
			int i;
			try
			{
				i = Integer.parseInt((String)value);
			}
			catch(Throwable e)
			{
				// A parse failure becomes -1 so it is rejected along with negatives; "abc" and
				// "-3" both return false and leave the stored value unchanged.
				i = -1;
			}
			if(i >= 0)
			{
				settings.buttonConfiguration.setIndex(i);
				flag = true;
			}
		}
		return flag;
	}
}
