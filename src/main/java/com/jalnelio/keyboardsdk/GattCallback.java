/*
 * Forwards GATT callbacks to KeyboardService. Characteristic reads, writes and changes go to
 * dispatchGattEvent with codes 1, 2 and 3. Connection changes update the service's state, gatt
 * handle and mode. On connect a DiscoverServicesTask is started on a new thread. On disconnect the
 * handle is closed, pending writes are failed, DISCONNECTED is reported and the reconnect poll may
 * be started.
 */
package com.jalnelio.keyboardsdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

final class GattCallback extends BluetoothGattCallback {
    final KeyboardService service;

    GattCallback(KeyboardService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        service.dispatchGattEvent(1, gatt, characteristic, status);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        service.dispatchGattEvent(2, gatt, characteristic, status);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        service.handleNotification(characteristic);
        // Change notifications carry no status, so -100 is passed in its place after
        // handleNotification has processed the value.
        service.dispatchGattEvent(3, gatt, characteristic, -100);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("keypad-KeyboardService", status + "," + newState + "   " + Thread.currentThread().getName());
        switch (newState) {
            case BluetoothProfile.STATE_DISCONNECTED:
                // State is recorded before the null check. A repeat disconnect after the handle
                // was already cleared therefore only updates state and skips the callbacks and the
                // reconnect.
                service.state = BluetoothProfile.STATE_DISCONNECTED;
                if (service.gatt == null) {
                    return;
                }
                service.gatt.close();
                service.gatt = null;
                service.failWrites();
                service.deviceCallback.onEvent(1, KeyboardService.ConnectionState.DISCONNECTED, null);
                if(service.autoReconnect==1){
                    // Message 1 starts the PollHandler loop, which calls reconnect every 3000 ms
                    // until state is connected.
                    service.pollHandler.sendEmptyMessage(1);
                }

                break;

            case BluetoothProfile.STATE_CONNECTING:
                service.deviceCallback.onEvent(1, KeyboardService.ConnectionState.CONNECTING, null);
                break;

            case BluetoothProfile.STATE_CONNECTED:
                Log.i("keypad-KeyboardService", "蓝牙已经连接");
                service.state = BluetoothProfile.STATE_CONNECTED;
                service.gatt = gatt;
                // The mode requested before connecting takes effect only once the link is up.
                service.mode = service.pendingMode;

                break;
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A separate thread is used because the task sleeps for several seconds, which would
            // otherwise block this callback.
            new Thread(new DiscoverServicesTask(this, gatt)).start();
        }
    }

}
