/*
 * Wires every preference to a listener object that holds a reference back to this activity, keeps
 * the connected pad in bleDevice, and registers two receivers for the activity's whole lifetime.
 * onCreate initialises BleManager, builds ButtonConfiguration, installs the listeners, refreshes
 * the screen and then checks location; onDestroy undoes the registrations. startHidSession is the
 * entry used by help: it either starts the connect flow or turns on the pad's notifications.
 */
package com.caltatec.bluezime;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.newgame.keyboardsdk.R;

/**
 * Settings of the Bluetooth IME: the Bluetooth toggle, the driver lists filled from the driver-names
 * broadcast, index, count and enabled, and help, which starts the HID session with the pad.
 */
public class BluezIMESettings extends PreferenceActivity
{
	/** Broadcast carrying the extras "drivernames" and "driverdisplaynames". */
	public static final String ACTION_DRIVER_NAMES = "com.caltatec.bluezime.drivernames";
	
	/**
	 * Null until a pad is connected; both BluetoothController and startHidSession branch on it.
	 */
	BleDevice bleDevice;
	HidKeyboard hidKeyboard;
	CheckBoxPreference bluetoothToggle;
	String[] driverNames;
	String[] driverDisplayNames;
	ListPreference[] listPreferences;
	ButtonConfiguration buttonConfiguration;
	
	/**
	 * Kept as fields so onDestroy unregisters the same instances that onCreate registered.
	 */
	private final BroadcastReceiver driverNamesReceiver = new DriverNamesReceiver(this);
	private final BroadcastReceiver refreshReceiver = new RefreshReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.bluez_settings);
		// BleManager must be initialised before any listener can scan or connect through it.
		BleManager.getInstance().init(getApplication());
		// Its constructor reads the stored values and registers a receiver, which is why it is
		// released in onDestroy.
		buttonConfiguration = new ButtonConfiguration(this);
		
		// Each key must exist in bluez_settings, or the call on the null result throws.
		bluetoothToggle = (CheckBoxPreference)findPreference("bluetooth");
		bluetoothToggle.setOnPreferenceClickListener(new BluetoothToggleClickListener(this));
		// refresh() updates the summary of every list held here.
		listPreferences = new ListPreference[] {(ListPreference)findPreference("driver")};
		findPreference("index").setOnPreferenceChangeListener(new NonNegativeIntChangeListener(this));
		findPreference("count").setOnPreferenceChangeListener(new PositiveIntChangeListener(this));
		findPreference("enabled").setOnPreferenceChangeListener(new ToggleChangeListener(this));
		findPreference("help").setOnPreferenceClickListener(new HelpClickListener(this));
		
		// Registered in onCreate and removed in onDestroy, so broadcasts also update the screen
		// while it is in the background.
		registerReceiver(driverNamesReceiver, new IntentFilter(ACTION_DRIVER_NAMES));
		registerReceiver(refreshReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		refresh();
		checkLocation();
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(driverNamesReceiver);
		unregisterReceiver(refreshReceiver);
		buttonConfiguration.release();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Coming back from the location settings (request 1) runs the check again, which shows the
		// dialog anew if location is still off.
		super.onActivityResult(requestCode, resultCode, data);
		// 1: back from the location settings
		if(requestCode == 1)
			checkLocation();
	}
	
	/**
	 * A BLE scan finds nothing while location is off (Android 6 and later), so the screen asks for it
	 * and closes when the user declines.
	 */
	private void checkLocation()
	{
		LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Either provider being on is enough; below Android 6 nothing is checked.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			// Not cancelable, so the back key cannot dismiss it: the user must either open the
			// settings or close the screen.
			new AlertDialog.Builder(this)
					.setTitle(R.string.bluez_location_title)
					.setMessage(R.string.bluez_location_message)
					.setPositiveButton(R.string.bluez_location_settings, new LocationSettingsClickListener(this))
					.setNegativeButton(R.string.bluez_cancel, new FinishClickListener(this))
					.setCancelable(false)
					.show();
		}
	}
	
	/**
	 * The toggle shows the adapter's state and each driver list its chosen driver.
	 */
	void refresh()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter and shows the toggle off.
		bluetoothToggle.setChecked(adapter != null && adapter.isEnabled());
		// getEntry gives the label of the stored value, or null when that value matches no entry.
		for(ListPreference listPreference : listPreferences)
			listPreference.setSummary(listPreference.getEntry());
	}
	
	/**
	 * Without a pad the scan-and-connect runs first; its success creates the HID keyboard and comes
	 * back here. With a pad, its notifications are switched on and feed the HID keyboard.
	 */
	static void startHidSession(BluezIMESettings settings)
	{
		if(settings.bleDevice == null)
		{
			// The controller scans only while bleDevice is still null, and this call returns
			// without waiting for the connect.
			BluetoothController.handleBluetoothEnabled(settings);
			return;
		}
		// The pad's name selects both the service and the characteristic UUID through
		// KeyboardService.getUuid.
		String name = settings.bleDevice.getName();
		BleManager.getInstance().notify(settings.bleDevice, KeyboardService.getUuid(name, KeyboardService.ServiceUuidKind.SERVICE),
				KeyboardService.getUuid(name, KeyboardService.ServiceUuidKind.CHARACTERISTIC), new BleNotifyCallback(settings));
	}
}
