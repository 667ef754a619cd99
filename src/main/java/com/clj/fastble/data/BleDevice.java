/*
 * Wraps a scanned BluetoothDevice, keeping only the device and reading name and MAC through it
 * with null checks.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan (or the connected one). Signal strength, scan record and time are
 * taken as a scan gives them; no caller reads them.
 */
public class BleDevice {
    private final BluetoothDevice device;

    /**
     * A null device is accepted and makes getName and getMac return null.
     */
    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * The device name.
     */
    public String getName() {
        return device == null ? null : device.getName();
    }

    /**
     * The MAC address.
     */
    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
