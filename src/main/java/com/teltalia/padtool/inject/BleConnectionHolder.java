package com.teltalia.padtool.inject;

import android.bluetooth.BluetoothGatt;

import com.teltalia.padtool.util.AppUtil;

/**
 * Closes a given gatt off the UI thread and clears the connection state.
 */
final class BleConnectionHolder {
    void close(BluetoothGatt gatt) {
        AppUtil.runInBackground(new GattCloseTask(this, gatt));
    }
}
