/*
 * Passes scan results to the DeviceCallback given at construction, which need not be the service's
 * own deviceCallback. Each device found is forwarded as it is seen, while scan start and finish
 * are only logged.
 */
package com.jalnelio.keyboardsdk;

import android.util.Log;

import com.clj.fastble.data.BleDevice;

import java.util.List;

import scan.DeviceScanCallback;

final class ScanListener extends DeviceScanCallback {

    final KeyboardService service;
    final KeyboardService.DeviceCallback callback;

    ScanListener(KeyboardService service, KeyboardService.DeviceCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onScanStarted() {
        Log.i("keypad-KeyboardService", "onScanStarted");
    }

    @Override
    public final void onScanning(BleDevice bleDevice) {
        Log.i("keypad-KeyboardService", "onScanning:" + bleDevice.getDevice().getName());
        // every scanned device is reported as event type 5
        this.callback.onEvent(5, null, bleDevice);
    }

    @Override
    public final void onScanFinished(List<BleDevice> scanResultList) {
        // The collected result list is not forwarded; only its size is logged.
        Log.i("keypad-KeyboardService", "onScanFinished:" + scanResultList.size());
    }
}
