/*
 * Every instance is empty, whatever gatt and status it is built with.
 */
package app.support;

import android.bluetooth.BluetoothGatt;

/**
 * A gatt result: the gatt and its status. GattTask makes one and keeps nothing of it.
 */
final class GattCommand {
    GattCommand(BluetoothGatt gatt, int status) {
    }
}
