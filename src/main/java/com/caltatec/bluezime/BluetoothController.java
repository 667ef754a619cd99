/*
 * Static handlers for the toggle: with the adapter on, they start scan-and-connect through
 * BleManager; with it off, they ask the system to enable Bluetooth.
 */
package com.caltatec.bluezime;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.clj.fastble.BleManager;

/**
 * What a click on the Bluetooth toggle does, by the adapter's state at that moment.
 */
final class BluetoothController
{
	/**
	 * Bluetooth on: scan for the pad and connect to it, unless one is connected.
	 */
	static void handleBluetoothEnabled(BluezIMESettings settings)
	{
		// A known pad skips the scan; BleConnectionCallback receives the scan and connect results.
		if(settings.bleDevice == null)
			BleManager.getInstance().scanAndConnect(new BleConnectionCallback(settings));
	}
	
	/**
	 * Bluetooth off: ask the user to turn it on; the adapter's state change refreshes the toggle.
	 */
	static void handleBluetoothDisabled(BluezIMESettings settings)
	{
		// Started without a result request, so the user's answer is not read here.
		settings.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
	}
}
