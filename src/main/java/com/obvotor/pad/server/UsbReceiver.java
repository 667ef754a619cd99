/*
 * Forwards USB attach, detach and permission broadcasts to PadService, only for devices that pass
 * isValidUsbDevice; a null device extra is dropped by that check. An attached device that already
 * has permission starts the service with ACTION_CONNECTED. Without permission, the receiver
 * requests it, and the answer arrives as the custom permission broadcast, which connects when
 * granted and only logs when denied. Detach starts ACTION_DISCONNECTED.
 */
package com.obvotor.pad.server;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

public class UsbReceiver extends BroadcastReceiver {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		Log.d("UsbReceiver", "onReceive: action = " + action + ", device = " + usbDevice);
		if (!Device_Usb.isValidUsbDevice(usbDevice)) {
			return;
		}
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			//A new Usb device has been attached.
			Log.d("UsbReceiver", "onDeviceAttached");
			final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			if (usbManager.hasPermission(usbDevice)) {
				startPadService(context, usbDevice, PadService.ACTION_CONNECTED);
			} else {
				// The PendingIntent broadcasts the custom action, which reaches onReceive only if
				// this receiver is registered for it; Android adds the device and the granted flag
				// as extras.
				final PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.obvotor.pad.server.action.USB_DEVICE_PERMISSION"), 0);
				usbManager.requestPermission(usbDevice, pi);
			}
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			Log.d("UsbReceiver", "onDeviceDetached");
			startPadService(context, usbDevice, PadService.ACTION_DISCONNECTED);
		} else if ("com.obvotor.pad.server.action.USB_DEVICE_PERMISSION".equals(action)) {
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				//Permission granted.
				Log.d("UsbReceiver", "onPermissionGranted");
				startPadService(context, usbDevice, PadService.ACTION_CONNECTED);
			} else {
				Log.e("UsbReceiver", "Device permission denied!");
			}
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static void startPadService(Context context, UsbDevice usbDevice, String action) {
		Log.d("UsbReceiver", "startPadService: action = " + action);
		Intent intent = new Intent(context, PadService.class);
		// The device goes in the "device" extra beside the action for PadService to read.
		intent.putExtra("device", usbDevice);
		intent.setAction(action);
		context.startService(intent);
	}
}
