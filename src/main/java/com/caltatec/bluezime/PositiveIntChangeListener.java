/*
 * Accepts a preference change only when the new value is a string that parses to an integer
 * greater than zero; that integer is passed to the button configuration as its count.
 */
package com.caltatec.bluezime;

import android.preference.Preference;

final class PositiveIntChangeListener implements Preference.OnPreferenceChangeListener
{
	final BluezIMESettings settings;
	
	PositiveIntChangeListener(final BluezIMESettings settings)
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
				// A parse failure becomes -1 so it is rejected along with non-positives; "x", "-2"
				// and "0" all return false and are not stored.
				i = -1;
			}
			if(i > 0)
			{
				settings.buttonConfiguration.setCount(i);
				flag = true;
			}
		}
		return flag;
	}
}
