/*
 * Handles a click on the Bluetooth preference: it sets the toggle's checked state to match the
 * default adapter's actual state, then calls the matching enabled or disabled handler in
 * BluetoothController.
 */
package com.caltatec.bluezime;

import android.bluetooth.BluetoothAdapter;
import android.preference.Preference;

final class BluetoothToggleClickListener implements Preference.OnPreferenceClickListener
{
	final BluezIMESettings settings;
	
	BluetoothToggleClickListener(final BluezIMESettings settings)
	{
		this.settings = settings;
	}
	
	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter.isEnabled())
		{
			settings.bluetoothToggle.setChecked(true);
			BluetoothController.handleBluetoothEnabled(settings);
		}
		else
		{
			settings.bluetoothToggle.setChecked(false);
			BluetoothController.handleBluetoothDisabled(settings);
		}
		// Returning false leaves the click unconsumed, so the preference's default click handling
		// still runs.
		return false;
	}
}
