/*
 * Scan listener in which only onScanning acts. Each result is moved to the UI thread, added to the
 * shared list unless a pad with the same MAC is already there, and then the adapter is told.
 */
package com.teltalia.padtool.app;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Adds each pad the scan finds to the scan dialog's list once (by MAC), after the connected one.
 */
final class DeviceScanCallback extends scan.DeviceScanCallback {
    final HomeActivity activity;
    final List<BleDevice> devices;

    DeviceScanCallback(HomeActivity homeActivity, List<BleDevice> list) {
        this.activity = homeActivity;
        this.devices = list;
    }

    @Override
    public final void onScanStarted() {
    }

    @Override
    public final void onScanning(final BleDevice bleDevice) {
        // The list backs the adapter, so it is changed only on the UI thread, where the adapter
        // reads it.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BleDevice device : devices) {
                    // The MAC check also catches the connected pad that RescanListener puts first,
                    // so that pad is never listed twice.
                    if (device.getMac().equals(bleDevice.getMac())) {
                        return;
                    }
                }
                devices.add(bleDevice);
                activity.bleDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void onScanFinished(List<BleDevice> list) {
    }
}
