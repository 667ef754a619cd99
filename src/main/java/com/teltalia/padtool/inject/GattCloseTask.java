/*
 * Runnable that disconnects and closes the given GATT connection, then resets the shared BLE
 * connection state held in AppUtil.
 */
package com.teltalia.padtool.inject;

import android.bluetooth.BluetoothGatt;

import com.teltalia.padtool.util.AppUtil;

final class GattCloseTask implements Runnable {
    final BleConnectionHolder holder;
    final BluetoothGatt gatt;

    GattCloseTask(BleConnectionHolder holder, BluetoothGatt bluetoothGatt) {
        this.holder = holder;
        this.gatt = bluetoothGatt;
    }

    @Override
    public final void run() {
        this.gatt.disconnect();
        // After close the GATT client is released, and this gatt object cannot be used again.
        this.gatt.close();
        AppUtil.bleConnection.resetConnectState();
    }
}
