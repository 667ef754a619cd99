package app.support;

import com.clj.fastble.data.BleDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library's established connections by MAC address.
 */
public class BleConnectionPool {
    private final Map<String, BleGattConnection> connections = new ConcurrentHashMap<>();

    public BleGattConnection a(BleDevice bleDevice) {
        return bleDevice == null || bleDevice.b() == null ? null : connections.get(bleDevice.b());
    }

    void add(BleGattConnection connection) {
        connections.put(connection.device.b(), connection);
    }

    boolean remove(BleGattConnection connection) {
        return connections.remove(connection.device.b(), connection);
    }

    /**
     * Disconnects every device; each one leaves the pool through its disconnect callback.
     */
    public void a() {
        for (BleGattConnection connection : connections.values()) {
            connection.gatt.disconnect();
        }
    }

    /**
     * Closes every connection and empties the pool.
     */
    public void b() {
        for (BleGattConnection connection : connections.values()) {
            connection.gatt.disconnect();
            connection.gatt.close();
        }
        connections.clear();
    }
}
