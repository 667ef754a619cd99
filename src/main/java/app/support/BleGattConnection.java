/*
 * Ties one device to its gatt and its callbacks: connect() stores the connect callback and opens
 * the gatt with a GattHost bound to this object, and every event of the link arrives through that
 * GattHost.
 */
package app.support;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One GATT connection of the library: its device, gatt, connect callback and the notify
 * callbacks by characteristic.
 */
public class BleGattConnection {
    final BleDevice device;
    BleGattCallback callback;
    /**
     * Volatile so a gatt set by connect() is seen by other threads that read it later.
     */
    volatile BluetoothGatt gatt;
    /**
     * Concurrent because BleServiceOperator adds entries while GattHost reads them from gatt
     * callbacks.
     */
    final Map<UUID, BleOperateCallback> notifyCallbacks = new ConcurrentHashMap<>();

    public BleGattConnection(BleDevice device) {
        this.device = device;
    }

    public BluetoothGatt connect(BleDevice bleDevice, boolean autoConnect, BleGattCallback callback) {
        // Stored before connectGatt so GattHost already has a callback when the first state change
        // arrives.
        this.callback = callback;
        gatt = bleDevice.getDevice().connectGatt(BleManager.getInstance().getContext(), autoConnect, new GattHost(this));
        return gatt;
    }
}
