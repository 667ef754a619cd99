/*
 * When run, this tells the host connection's callback that the connection succeeded, if a callback
 * is set. It first builds a command object from the stored GATT handle and status.
 */
package app.support;

import android.bluetooth.BluetoothGatt;

final class GattTask implements Runnable {
    final GattHost owner;
    final BluetoothGatt gatt;
    final int status;

    GattTask(GattHost host, BluetoothGatt gatt, int status) {
        this.owner = host;
        this.gatt = gatt;
        this.status = status;
    }

    @Override
    public final void run() {
        if (this.owner.connection.callback != null) {
            new GattCommand(this.gatt, this.status);
            this.owner.connection.callback.onConnectSuccess();
        }
    }
}
