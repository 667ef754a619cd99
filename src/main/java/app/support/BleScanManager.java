/*
 * Runs one platform LE scan at a time through a shared singleton. scan() stores the rules and a
 * fresh result list, found() filters each hit and reports new devices, and stopLeScan() ends the
 * scan and hands the list to the callback. A main-thread handler fires the time-out, and the
 * synchronized methods keep a hit from racing a stop. scanAndConnect() adds a connect to the first
 * match on top of a plain scan.
 */
package app.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleScanState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import scan.DeviceScanCallback;

/**
 * The one BLE scanner: a single scan at a time, filtered by the rules, each device reported
 * once, stopped by stopLeScan() or after the time out.
 */
public final class BleScanManager {
    private static final BleScanManager INSTANCE = new BleScanManager();

    /**
     * Bound to the main looper, so the time-out task runs on the main thread whichever thread
     * started the scan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanState state = BleScanState.STATE_IDLE;
    private String[] names;
    private String mac;
    private boolean fuzzy;
    private DeviceScanCallback callback;
    /**
     * Replaced, not cleared, on each scan, so a list already handed to onScanFinished is never
     * changed afterwards.
     */
    private List<BleDevice> results = new ArrayList<>();

    /**
     * A single listener instance is kept so stopLeScan can pass the same object the scan was
     * started with.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            found(device, rssi, scanRecord);
        }
    };

    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            stopLeScan();
        }
    };

    public static BleScanManager getInstance() {
        return INSTANCE;
    }

    /**
     * Scans until the first device that passes the rules, then connects it.
     */
    public void scanAndConnect(UUID[] serviceUuids, String[] names, String mac, boolean fuzzy, long timeOut,
                               final BleScanCallback callback) {
        scan(serviceUuids, names, mac, fuzzy, timeOut, new DeviceScanCallback() {
            @Override
            public void onScanStarted() {
                callback.onScanStarted();
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // The first reported device ends the scan, so the list given to onScanFinished
                // below then holds just that device. This stop runs inside found() on the same
                // call.
                stopLeScan();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                callback.onScanFinished();
                // An empty list means the time-out or a failed start ended the scan with no match,
                // and no connect callback follows.
                if (scanResultList.isEmpty()) {
                    return;
                }
                final BleDevice bleDevice = scanResultList.get(0);
                callback.onStartConnect();
                // The connect result is forwarded as is; onConnectSuccess adds the device, which
                // the wrapped callback is not given otherwise.
                BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                    @Override
                    public void onConnectFail() {
                        callback.onConnectFail();
                    }

                    @Override
                    public void onConnectSuccess() {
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
    public synchronized void scan(UUID[] serviceUuids, String[] names, String mac, boolean fuzzy, long timeOut,
                                  DeviceScanCallback callback) {
        // Ends any running scan first, which reports that scan's list to the previous callback
        // before the rules are replaced.
        stopLeScan();
        this.names = names;
        this.mac = mac;
        this.fuzzy = fuzzy;
        this.callback = callback;
        results = new ArrayList<>();
        // Set before the platform scan starts, so found() accepts hits from the first one and the
        // stopLeScan below can end a failed start.
        state = BleScanState.STATE_SCANNING;
        callback.onScanStarted();
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        // A null adapter or a refused start goes through stopLeScan, which calls onScanFinished
        // with the empty list. No time-out is posted then.
        if (adapter == null || !adapter.startLeScan(serviceUuids, leScanCallback)) {
            stopLeScan();
            return;
        }
        // timeOut is in milliseconds: 10000 stops the scan after 10 s unless a stop comes first.
        handler.postDelayed(timeOutTask, timeOut);
    }

    private synchronized void found(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The state check drops hits that arrive after a stop. A null mac accepts every address,
        // and otherwise the comparison ignores case.
        if (state != BleScanState.STATE_SCANNING || (mac != null && !mac.equalsIgnoreCase(device.getAddress()))
                || !nameMatches(device.getName())) {
            return;
        }
        // A device seen again is ignored, so each one is reported once, with the RSSI and record
        // of its first hit.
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
        // Without a name rule every device passes, unnamed ones included.
        if (names == null || names.length == 0) {
            return true;
        }
        for (String wanted : names) {
            // With a rule set, an unnamed device never matches. Example: rule "Pad" matches
            // "GamePad 2" when fuzzy, but only "Pad" itself when exact.
            if (name != null && (fuzzy ? name.contains(wanted) : name.equals(wanted))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the running scan and reports its list.
     */
    public synchronized void stopLeScan() {
        // Returning when not scanning means repeated stops, such as the time-out racing a found
        // device, report only once.
        if (state != BleScanState.STATE_SCANNING) {
            return;
        }
        state = BleScanState.STATE_IDLE;
        // The time-out task is shared by all scans, so it is cancelled here and cannot end a later
        // scan.
        handler.removeCallbacks(timeOutTask);
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        // Called while holding the lock; a callback that starts a new scan here re-enters this
        // object on the same thread.
        callback.onScanFinished(results);
    }

    public BleScanState getScanState() {
        return state;
    }
}
