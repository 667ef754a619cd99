/*
 * Works on one pooled connection. withUUIDFromString picks the target characteristic from the
 * discovered services. enableCharacteristicNotify then registers the caller's callback in the
 * connection and asks the pad to send notifications. GattHost delivers the descriptor-write result
 * and the later values.
 */
package app.support;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Operations on one characteristic of a pooled connection.
 */
public class BleServiceOperator {
    /**
     * The Client Characteristic Configuration descriptor; writing the enable value to it tells the
     * peer to start sending notifications.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleGattConnection connection;
    private BluetoothGattCharacteristic characteristic;

    public BleServiceOperator(BleGattConnection connection) {
        this.connection = connection;
    }

    public BleServiceOperator withUUIDFromString(String serviceUUID, String characteristicUUID) {
        // Needs services discovered on connection.gatt. An unknown service or characteristic
        // leaves characteristic null, which the enable call reports as failure. A malformed UUID
        // string throws IllegalArgumentException.
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUUID));
        characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUUID));
        return this;
    }

    /**
     * Switches notifications on; success is reported once the pad has taken the descriptor
     * write (at once when the characteristic has none).
     */
    public void enableCharacteristicNotify(BleOperateCallback callback, String characteristicUUID) {
        BluetoothGatt gatt = connection.gatt;
        // setCharacteristicNotification only turns on local delivery; the descriptor write below
        // is what asks the pad.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure();
            return;
        }
        // Registered before the write so GattHost finds it when the write result arrives. The key
        // must equal the characteristic's own UUID, because GattHost looks the callback up by that
        // UUID.
        connection.notifyCallbacks.put(UUID.fromString(characteristicUUID), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            callback.onNotifySuccess();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            callback.onNotifyFailure();
        }
    }
}
