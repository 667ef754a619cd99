package app.support;

import android.bluetooth.BluetoothGatt;

/**
 * A gatt result: the gatt and its status.
 */
final class GattCommand {
    final BluetoothGatt gatt;
    final int status;

    GattCommand(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
