/*
 * One instance per BleGattConnection, built by its connect(). State changes drive the link's
 * lifecycle: connected starts service discovery, and discovery pools the connection and posts a
 * GattTask to the main thread. Disconnection removes the connection, closes the gatt and reports
 * either a drop or a failed connect. Notification values and descriptor-write results are matched
 * to BleOperateCallbacks by characteristic UUID.
 */
package app.support;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;

/**
 * The gatt callback of a BleGattConnection: discovers services once connected, then pools the
 * connection and reports it on the main thread; routes notifications to the notify callbacks.
 */
final class GattHost extends BluetoothGattCallback {
    final BleGattConnection connection;
    private final Handler handler = new Handler(Looper.getMainLooper());

    GattHost(BleGattConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Discovery must finish before the connection is pooled, so the pool only holds links
        // whose services can be queried.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Pooled means discovery had finished: a drop after that is a disconnect, and a drop
            // before it is a failed connect. Other states, such as connecting, are ignored.
            boolean pooled = BleManager.getInstance().getConnectionPool().remove(connection);
            // The gatt is closed on every disconnect, so reconnecting needs a new connect().
            gatt.close();
            if (pooled) {
                connection.callback.onDisConnected();
            } else {
                connection.callback.onConnectFail();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Added before posting, so the connection is already in the pool when the main thread
        // reports success. status is handed on to GattTask.
        BleManager.getInstance().getConnectionPool().add(connection);
        handler.post(new GattTask(this, gatt, status));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleOperateCallback callback = connection.notifyCallbacks.get(characteristic.getUuid());
        // Values for characteristics without a registered callback are dropped.
        if (callback != null) {
            callback.onCharacteristicChanged(characteristic.getValue());
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BleOperateCallback callback = connection.notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
        // Write results for characteristics with no registered callback are ignored.
        if (callback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onNotifySuccess();
        } else {
            callback.onNotifyFailure();
        }
    }
}
