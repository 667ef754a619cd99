/*
 * Maps MAC addresses to live BleGattConnections: GattHost adds a connection after service
 * discovery and removes it on disconnect, while callers look it up by device. The concurrent map
 * lets those different threads share it.
 */
package app.support;

import com.clj.fastble.data.BleDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's established connections by MAC address.
 */
public class BleConnectionPool {
    private final Map<String, BleGattConnection> connections = new ConcurrentHashMap<>();

    public BleGattConnection getConnection(BleDevice bleDevice) {
        // A null device or a device without a MAC gives null instead of a lookup.
        return bleDevice == null || bleDevice.getMac() == null ? null : connections.get(bleDevice.getMac());
    }

    void add(BleGattConnection connection) {
        // A second connection to the same MAC replaces the first.
        connections.put(connection.device.getMac(), connection);
    }

    boolean remove(BleGattConnection connection) {
        // Removes only when this exact connection is mapped, so a stale link cannot drop a newer
        // one for the same MAC. The result tells GattHost whether to report a disconnect or a
        // connect failure.
        return connections.remove(connection.device.getMac(), connection);
    }

    /**
     * Disconnects every device; each one leaves the pool through its disconnect callback.
     */
    public void disconnectAllDevices() {
        for (BleGattConnection connection : connections.values()) {
            connection.gatt.disconnect();
        }
    }

    /**
     * Closes every connection and empties the pool.
     */
    public void closeAllDevices() {
        for (BleGattConnection connection : connections.values()) {
            connection.gatt.disconnect();
            connection.gatt.close();
        }
        // Emptied here without waiting for any disconnect callback.
        connections.clear();
    }
}
