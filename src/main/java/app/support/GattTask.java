package app.support;

import android.bluetooth.BluetoothGatt;

final class GattTask implements Runnable {
    final GattHost owner;
    final BluetoothGatt gatt;
    final int state;

    GattTask(GattHost host, BluetoothGatt gatt1, int status) {
        this.owner = host;
        this.gatt = gatt1;
        this.state = status;
    }

    @Override
    public final void run() {
        if (this.owner.connection.callback != null) {
            new GattCommand(this.gatt, this.state);
            this.owner.connection.callback.onConnectSuccess();
        }
    }
}
