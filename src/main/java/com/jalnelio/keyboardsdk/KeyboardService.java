/*
 * Bound service that owns the one GATT connection to a pad and the bookkeeping around it.
 * connectDevice starts connections with a shared GattCallback. GattCallback, PollHandler and
 * BluetoothStateReceiver are given this service, and its package-level methods dispatchGattEvent,
 * handleNotification, failWrites, reconnect and release are their entry points. Writes are matched
 * to their completions through the parallel `writing` and `writeCallbacks` queues under one lock.
 * Listener lists are copy-on-write, so listeners can be added or removed during dispatch. gatt and
 * state are volatile because they are read across threads.
 */
package com.jalnelio.keyboardsdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.caltatec.bluezime.HidKeyboard;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.teltalia.padtool.util.CommandQueueThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.support.BleMessageException;
import app.support.BleScanManager;
import app.support.McuCallbackBase;
import scan.DeviceScanCallback;

/**
 * The BLE pad service the app binds (action "com.caltatec.bluezime.connect"). It scans, connects
 * the pad, sets up the pad's service, relays GATT events and notifications to its listeners,
 * writes with callbacks and reconnects a dropped pad every 3 s. onBind hands out a BleConnection.
 */
public class KeyboardService extends Service {
    /**
     * Timeout passed to BleScanManager on every scan.
     */
    private static final long SCAN_TIME = 10000;
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Commands of sendCommand, sent one at a time. */
    private CommandQueueThread commandQueue;

    /**
     * Not assigned in this class. While it is null, handleNotification's catch turns the
     * dereference into a log line.
     */
    HidKeyboard hidKeyboard;
    DeviceCallback deviceCallback;
    volatile int state = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * The established connection, kept separate from `attempt`. getConnectedDevice needs gatt to
     * be set and state to be CONNECTED.
     */
    volatile BluetoothGatt gatt;
    /** 1: a dropped connection is retried every 3 s. */
    int autoReconnect = 1;
    PollHandler pollHandler;
    /** 1: the pad is looked up among the bonded devices on every resume; 2: picked from a scan. */
    int mode = 1;
    int pendingMode = 1;
    final BleConnection binder = new BleConnection();

    private GattCallback gattCallback;
    private BluetoothStateReceiver stateReceiver;
    private int commandKey;
    /** The pad last asked for, kept for reconnects. */
    private BluetoothDevice device;
    /** The gatt of the last connect attempt. */
    private BluetoothGatt attempt;
    /**
     * Copy-on-write: each dispatch loop iterates a snapshot, so add and remove during onNotify
     * cannot throw ConcurrentModificationException.
     */
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();
    /** Writes in flight and their callbacks, in the same order. */
    private final LinkedList<BluetoothGattCharacteristic> writing = new LinkedList<>();
    /**
     * Entry i belongs to entry i of `writing`; both lists change only together while holding the
     * `writing` lock.
     */
    private final LinkedList<McuCallbackBase> writeCallbacks = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // BleManager.init ignores later calls, so a recreated service reuses the first setup.
        BleManager.getInstance().init(getApplication());
        gattCallback = new GattCallback(this);
        pollHandler = new PollHandler(this);
        stateReceiver = new BluetoothStateReceiver(this);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        commandQueue = new CommandQueueThread();
        // Must be running before sendCommand queues anything; it is stopped in onDestroy.
        commandQueue.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        commandQueue.stopLooper();
        // release also clears the connection state and fails pending writes through
        // resetConnectState.
        release();
        super.onDestroy();
    }

    /**
     * Service UUIDs (PRIMARY, SECONDARY; SERVICE is the one written to) and the characteristic
     * written to and notified by, for a pad name. Every pad name uses the same table.
     */
    public static String getUuid(String deviceName, ServiceUuidKind kind) {
        // deviceName is not read. PRIMARY and SERVICE both fall to the default, so writes go to
        // ffe0 and notifications come from ffe1.
        switch (kind) {
            case SECONDARY:
                return "0000fff0-0000-1000-8000-00805f9b34fb";
            case CHARACTERISTIC:
                return "0000ffe1-0000-1000-8000-00805f9b34fb";
            default:
                return "0000ffe0-0000-1000-8000-00805f9b34fb";
        }
    }

    /**
     * Switches on the notifications of every notifying characteristic of the pad's service; no
     * service (uuid null or not offered) is only logged.
     */
    static void setupGattService(BluetoothGatt gatt, UUID uuid) {
        // A null uuid skips getService entirely.
        BluetoothGattService service = uuid == null ? null : gatt.getService(uuid);
        if (service == null) {
            Log.i("keypad-KeyboardService", "no pad service:" + uuid);
            return;
        }
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                continue;
            }
            // This only routes notifications locally. The descriptor write below is what asks the
            // pad to send them.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Code 1 read, 2 write, 3 changed. A write first completes its callback, then every
     * NotifyListener gets the event; a listener may remove itself meanwhile.
     */
    void dispatchGattEvent(int code, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        McuCallbackBase callback = null;
        synchronized (writing) {
            // Only the head of the queue is matched, by identity. Example: with [c1, c2] queued, a
            // completion for c1 pops c1 and its callback, while a completion for c2 arriving first
            // pops nothing.
            if (code == 2 && writing.peek() == characteristic) {
                writing.poll();
                callback = writeCallbacks.poll();
            }
        }
        // Runs after the lock is released, so a slow callback does not block other writes.
        if (callback != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onSuccess();
            } else {
                callback.onFailure(new BleMessageException("write fail, status " + status));
            }
        }
        for (NotifyListener notifyListener : notifyListeners) {
            notifyListener.onNotify(code, gatt, characteristic, status);
        }
    }

    /**
     * The notification's bytes go to every DataListener, then to the HID keyboard as BluezIMESettings
     * feeds its own: the report is byte 2 followed by bytes 8..15. A shorter notification (a reply
     * to a command) or no keyboard yet sends no report.
     */
    void handleNotification(BluetoothGattCharacteristic characteristic) {
        // Needs at least 16 bytes for a report. Example: a 16-byte value gives report = [v[2],
        // v[8]..v[15]], 9 bytes as sendReport expects.
        byte[] value = characteristic.getValue();
        // Data listeners get every notification, including short ones that produce no key report.
        for (DataListener l : listeners) {
            l.onData(0, value);
        }
        try {
            byte[] report = new byte[9];
            report[0] = value[2];
            System.arraycopy(value, 8, report, 1, 8);
            // Reached only when the report was built, so short notifications are not stored for
            // toString.
            hidKeyboard.processData(value);
            hidKeyboard.sendReport((byte) 1, (byte) 1, report);
        } catch (RuntimeException e) {
            Log.i("keypad-KeyboardService", "no key report: " + e);
        }
    }

    /**
     * Writes in flight when the connection ends will not complete: their callbacks hear of a failure.
     */
    void failWrites() {
        List<McuCallbackBase> failed;
        synchronized (writing) {
            // The callbacks are copied and the queues emptied under the lock, and the failures are
            // reported outside it.
            failed = new ArrayList<>(writeCallbacks);
            writing.clear();
            writeCallbacks.clear();
        }
        for (McuCallbackBase callback : failed) {
            callback.onFailure(new BleMessageException("disconnected"));
        }
    }

    void reconnect() {
        if (device != null) {
            connectDevice(device);
        }
    }

    /**
     * Connects the pad; a connection to another device is ended first, an earlier attempt closed.
     */
    void connectDevice(BluetoothDevice bluetoothDevice) {
        // Stored even when the method returns early, so reconnect always targets the latest
        // request.
        device = bluetoothDevice;
        BluetoothGatt connected = gatt;
        if (connected != null) {
            // BluetoothDevice.equals compares addresses. A request for the already-held device
            // does nothing, whatever its state.
            if (connected.getDevice().equals(bluetoothDevice)) {
                return;
            }
            connected.disconnect();
            connected.close();
            // Clears gatt and state, fails pending writes and reports DISCONNECTED.
            binder.resetConnectState();
        }
        if (attempt != null && attempt != connected) {
            attempt.close();
        }
        // Direct connection (autoConnect false). gatt stays unchanged here; `attempt` is what gets
        // closed if another connect or release follows.
        attempt = bluetoothDevice.connectGatt(this, false, gattCallback);
    }

    /**
     * Bluetooth off or the service ends: the gatt is closed and the state cleared.
     */
    void release() {
        BluetoothGatt connected = gatt;
        if (attempt != null) {
            attempt.close();
            attempt = null;
        }
        if (connected != null) {
            connected.close();
        }
        binder.resetConnectState();
    }

    private void scan(DeviceScanCallback callback) {
        // No filters, not fuzzy: every device found within SCAN_TIME is reported.
        BleScanManager.getInstance().scan(null, null, null, false, SCAN_TIME, callback);
    }

    /**
     * What the bound service hands out (AppUtil.bleConnection).
     */
    public class BleConnection extends Binder {
        public void setDeviceCallback(DeviceCallback callback) {
            // A single callback: a new one replaces the previous one.
            deviceCallback = callback;
        }

        /**
         * Scan for the scan dialog; a pad connected from it switches to mode 2.
         */
        public void scanDeviceWithMode2(DeviceScanCallback callback) {
            pendingMode = 2;
            scan(callback);
        }

        /**
         * Mode 1: connects the first bonded peripheral (keyboard, pad); without one, scans and
         * reports each device as event 5.
         */
        public void scanBound() {
            pendingMode = 1;
            BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
            // Returns without any event while connected or while Bluetooth is unavailable.
            if (isConnected() || adapter == null || !adapter.isEnabled()) {
                return;
            }
            // The first bonded device of major class PERIPHERAL wins, in the order
            // getBondedDevices iterates.
            for (BluetoothDevice bonded : adapter.getBondedDevices()) {
                BluetoothClass bluetoothClass = bonded.getBluetoothClass();
                if (bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL) {
                    connectDevice(bonded);
                    return;
                }
            }
            scan(new ScanListener(KeyboardService.this, deviceCallback));
        }

        public int getConnectMode() {
            return mode;
        }

        public void connect(BleDevice bleDevice) {
            // bleDevice must be non-null.
            connectDevice(bleDevice.getDevice());
        }

        /**
         * The pad last connected or asked for.
         */
        public BluetoothDevice getDevice() {
            return device;
        }

        public BluetoothDevice getConnectedDevice() {
            BluetoothGatt connected = gatt;
            return connected != null && state == BluetoothProfile.STATE_CONNECTED ? connected.getDevice() : null;
        }

        public BluetoothGatt getBleGatt() {
            return gatt;
        }

        public boolean isConnected() {
            return getConnectedDevice() != null;
        }

        /**
         * Queued and sent one at a time; a failed send is repeated after 500 ms.
         */
        public void sendCommand(byte[] command) {
            synchronized (KeyboardService.class) {
                // Keys run 1..0xaa00 and never 0. Example: 0xaa00 % 0xaa00 = 0, plus 1 gives 1
                // again. The lock is on the class, so it is shared by all service instances.
                commandKey = commandKey % 0xaa00 + 1;
                commandQueue.addCommand(commandKey, command);
            }
        }

        /**
         * The callback hears of the write once it has completed, or at once when it cannot start.
         */
        public void write(byte[] data, String serviceUuid, String characteristicUuid, McuCallbackBase callback) {
            BluetoothGatt connected = gatt;
            // The UUID strings are parsed only while a gatt exists; a malformed string then throws
            // IllegalArgumentException.
            BluetoothGattService service = connected == null ? null : connected.getService(UUID.fromString(serviceUuid));
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(UUID.fromString(characteristicUuid));
            if (characteristic == null) {
                callback.onFailure(new BleMessageException("This device not connect!"));
                return;
            }
            synchronized (writing) {
                // The value is set and the entry queued before writeCharacteristic, under the
                // lock, so a fast completion always finds its entry at the head.
                characteristic.setValue(data);
                writing.add(characteristic);
                writeCallbacks.add(callback);
                if (connected.writeCharacteristic(characteristic)) {
                    return;
                }
                // The lock is still held, so removeLast takes back exactly this call's entries.
                writing.removeLast();
                writeCallbacks.removeLast();
            }
            callback.onFailure(new BleMessageException("write fail"));
        }

        /**
         * Writes to the pad's own service and characteristic.
         */
        public void writeDefault(byte[] data, McuCallbackBase callback) {
            // getUuid ignores the name, so this always writes to ffe0/ffe1, even with no device.
            String name = device == null ? null : device.getName();
            write(data, getUuid(name, ServiceUuidKind.SERVICE), getUuid(name, ServiceUuidKind.CHARACTERISTIC), callback);
        }

        public void addNotify(NotifyListener l) {
            notifyListeners.add(l);
        }

        public void removeNotify(NotifyListener l) {
            notifyListeners.remove(l);
        }

        public void addNotify(DataListener l) {
            listeners.add(l);
        }

        public void removeNotify(DataListener l) {
            listeners.remove(l);
        }

        /**
         * Forgets the connection (its gatt is closed by the caller), stops reconnecting and
         * reports DISCONNECTED.
         */
        public void resetConnectState() {
            pollHandler.removeMessages(1);
            gatt = null;
            state = BluetoothProfile.STATE_DISCONNECTED;
            // Pending write callbacks hear of the failure before the DISCONNECTED event is sent.
            failWrites();
            if (deviceCallback != null) {
                deviceCallback.onEvent(1, ConnectionState.DISCONNECTED, null);
            }
        }
    }

    /**
     * Events of the service: 1 connection state (data: the device once CONNECTED), 5 a scanned
     * device (state null, data: its BleDevice).
     */
    public interface DeviceCallback {
        void onEvent(int code, ConnectionState state, Object data);
    }

    public interface Listener {
    }

    public enum ConnectionState {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    public enum ServiceUuidKind {
        PRIMARY, SECONDARY, SERVICE, CHARACTERISTIC
    }

    /**
     * Raw notification bytes of the pad.
     */
    public interface DataListener {
        void onData(int ret, byte[] data);
    }

    /**
     * GATT events: code 1 read, 2 write, 3 changed (status -100).
     */
    public interface NotifyListener {
        void onNotify(int code, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }
}
