/*
 * Runs on its own thread once a GATT link is up. It starts service discovery, makes sure the
 * service has a HidKeyboard for the device address, and passes the matching GATT service UUID to
 * KeyboardService.setupGattService. It then reports CONNECTED through the service's device
 * callback. Fixed sleeps order these steps: about 1 s before services are read and 2.5 s before
 * the report.
 */
package com.jalnelio.keyboardsdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.caltatec.bluezime.HidKeyboard;

import java.util.UUID;

final class DiscoverServicesTask implements Runnable {

    final GattCallback gattCallback;
    final BluetoothGatt gatt;




    DiscoverServicesTask(GattCallback gattCallback, BluetoothGatt gatt) {
        super();

        this.gattCallback = gattCallback;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        // Discovery completes asynchronously, so the one-second wait below gives it time before
        // getServices is read.
        gatt.discoverServices();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The keyboard is created only once, so a reconnect keeps the existing instance; if the
        // constructor throws, the field stays null.
        if (gattCallback.service.hidKeyboard == null){
            try {
                gattCallback.service.hidKeyboard = new HidKeyboard(gatt.getDevice().getAddress(), "session1", gattCallback.service,
                        false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // the last service whose UUID matches either known kind for this device name wins
        UUID uuid = null;
        for (BluetoothGattService bluetoothGattService :gatt.getServices()) {
            if (bluetoothGattService.getUuid().toString().contains(KeyboardService.getUuid(gatt.getDevice().getName(), KeyboardService.ServiceUuidKind.PRIMARY))
                    ||bluetoothGattService.getUuid().toString().contains(KeyboardService.getUuid(gatt.getDevice().getName(), KeyboardService.ServiceUuidKind.SECONDARY)))
                uuid = bluetoothGattService.getUuid();
        }

        // If discovery had not finished or no service matched, uuid is still null when it is
        // passed here.
        KeyboardService.setupGattService(gatt, uuid);

        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        gattCallback.service.deviceCallback.onEvent(1, KeyboardService.ConnectionState.CONNECTED, gatt.getDevice());
    }
}
