package app.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.c;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import scan.DeviceScanCallback;

/**
 * The one BLE scanner: a single scan at a time, filtered by the rules, each device reported
 * once, stopped by b() or after the time out.
 */
public final class BleScanManager {
    private static final BleScanManager INSTANCE = new BleScanManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private c state = c.STATE_IDLE;
    private String[] names;
    private String mac;
    private boolean fuzzy;
    private DeviceScanCallback callback;
    private List<BleDevice> results = new ArrayList<>();

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            found(device, rssi, scanRecord);
        }
    };

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            b();
        }
    };

    public static BleScanManager a() {
        return INSTANCE;
    }

    /**
     * Scans until the first device that passes the rules, then connects it.
     */
    public void a(UUID[] serviceUuids, String[] names, String mac, boolean fuzzy, long timeOut,
                  final BleScanCallback callback) {
        a(serviceUuids, names, mac, fuzzy, timeOut, new DeviceScanCallback() {
            @Override
            public void onScanStarted() {
                callback.onScanStarted();
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                b();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                callback.onScanFinished();
                if (scanResultList.isEmpty()) {
                    return;
                }
                final BleDevice bleDevice = scanResultList.get(0);
                callback.onStartConnect();
                com.clj.fastble.a.a().a(bleDevice, new BleGattCallback() {
                    @Override
                    public void b() {
                        callback.onConnectFail();
                    }

                    @Override
                    public void notifyResult() {
                        callback.onConnectSuccess(bleDevice);
                    }

                    @Override
                    public void onDisConnected() {
                        callback.onDisConnected();
                    }
                });
            }
        });
    }

    /**
     * Starts a scan, ending one still running first. When Bluetooth cannot scan, the scan ends at
     * once with an empty list.
     */
    public synchronized void a(UUID[] serviceUuids, String[] names, String mac, boolean fuzzy, long timeOut,
                               DeviceScanCallback callback) {
        b();
        this.names = names;
        this.mac = mac;
        this.fuzzy = fuzzy;
        this.callback = callback;
        results = new ArrayList<>();
        state = c.STATE_SCANNING;
        callback.onScanStarted();
        BluetoothAdapter adapter = com.clj.fastble.a.a().c();
        if (adapter == null || !adapter.startLeScan(serviceUuids, leScanCallback)) {
            b();
            return;
        }
        handler.postDelayed(this.timeOut, timeOut);
    }

    private synchronized void found(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (state != c.STATE_SCANNING || (mac != null && !mac.equalsIgnoreCase(device.getAddress()))
                || !nameMatches(device.getName())) {
            return;
        }
        for (BleDevice result : results) {
            if (result.getDevice().equals(device)) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, System.currentTimeMillis());
        results.add(bleDevice);
        callback.onScanning(bleDevice);
    }

    private boolean nameMatches(String name) {
        if (names == null || names.length == 0) {
            return true;
        }
        for (String wanted : names) {
            if (name != null && (fuzzy ? name.contains(wanted) : name.equals(wanted))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the running scan and reports its list.
     */
    public synchronized void b() {
        if (state != c.STATE_SCANNING) {
            return;
        }
        state = c.STATE_IDLE;
        handler.removeCallbacks(timeOut);
        BluetoothAdapter adapter = com.clj.fastble.a.a().c();
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        callback.onScanFinished(results);
    }

    public c c() {
        return state;
    }
}
