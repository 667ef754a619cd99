/*
 * Exercises the fastble BleManager singleton against Robolectric's Bluetooth shadows:
 * scan-and-connect, notification subscription, disconnection and the failure paths. Each callback
 * is recorded as a word in heard so whole sequences can be compared. init in @Before gives the
 * singleton the application and turns its adapter on before any test runs.
 */
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.jalnelio.keyboardsdk.KeyboardServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.support.BleGattCallback;
import app.support.BleOperateCallback;
import app.support.BleScanAndConnectCallback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** com.clj.fastble.BleManager, the library's entry point. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    final List<String> heard = new ArrayList<>();
    BluetoothAdapter adapter;
    /**
     * Set by onConnectSuccess, then used as the handle for notify and for connection pool lookups.
     */
    BleDevice found;

    final BleScanAndConnectCallback scan = new BleScanAndConnectCallback() {
        public void onScanStarted() { heard.add("started"); }
        public void onScanFinished() { heard.add("finished"); }
        public void onStartConnect() { heard.add("connecting"); }
        public void onConnectFail() { heard.add("fail"); }
        public void onConnectSuccess(BleDevice bleDevice) { heard.add("connected " + bleDevice.getName()); found = bleDevice; }
        public void onDisConnected() { heard.add("dropped"); }
    };

    final BleOperateCallback notify = new BleOperateCallback() {
        public void onNotifySuccess() { heard.add("notify on"); }
        public void onNotifyFailure() { heard.add("notify fail"); }
        // Only the first byte is recorded, so the tests send one-byte values.
        public void onCharacteristicChanged(byte[] data) { heard.add("data " + data[0]); }
    };

    @Before
    public void init() {
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        adapter = BleManager.getInstance().getBluetoothAdapter();
        // Turned on here because the tests need a working adapter; failuresGoToTheirCallbacks
        // turns it off to test that path.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
    }

    BluetoothDevice pad(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName("GamePad");
        return device;
    }

    @Test
    public void scanConnectAndNotify() {
        BluetoothDevice pad = pad("33:22:33:44:55:66");
        BleManager.getInstance().scanAndConnect(scan);
        assertEquals(BleScanState.STATE_SCANNING, BleManager.getInstance().getScanState());
        // One matching scan result is enough: the scan stops at once, as the IDLE state shows, and
        // a connection starts.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad, -30, new byte[0]);
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().getScanState());
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        BluetoothGattService service = KeyboardServiceTest.padService("GamePad");
        KeyboardServiceTest.offer(gatt, service);
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[started, finished, connecting, connected GamePad]", heard.toString());
        assertNotNull(BleManager.getInstance().getConnectionPool().getConnection(found));

        BluetoothGattCharacteristic characteristic = service.getCharacteristics().get(0);
        // notify takes the service and characteristic UUIDs as strings, from the same service
        // offered to the gatt.
        BleManager.getInstance().notify(found, service.getUuid().toString(), characteristic.getUuid().toString(), notify);
        characteristic.setValue(new byte[] {4});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // subList(4, ...) skips the four scan and connect words checked above.
        assertEquals("[notify on, data 4, dropped]", heard.subList(4, heard.size()).toString());
        // A dropped link removes the device from the connection pool.
        assertNull("left the pool", BleManager.getInstance().getConnectionPool().getConnection(found));
    }

    @Test
    public void failuresGoToTheirCallbacks() {
        BluetoothDevice pad = pad("33:22:33:44:55:77");
        BleDevice device = new BleDevice(pad, 0, null, 0);
        // Subscribing on a device that was never connected goes straight to onNotifyFailure.
        BleManager.getInstance().notify(device, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", notify);
        BleGattCallback connect = new BleGattCallback() {
            public void onConnectFail() { heard.add("fail"); }
            public void onConnectSuccess() { heard.add("connected"); }
            public void onDisConnected() { heard.add("dropped"); }
        };
        // A BleDevice with no BluetoothDevice fails at once; the real pad then fails through a
        // GATT_FAILURE disconnect, giving two fail words.
        BleManager.getInstance().connect(new BleDevice(null, 0, null, 0), connect);
        BleManager.getInstance().connect(device, connect);
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("[notify fail, fail, fail]", heard.toString());

        heard.clear();
        BleManager.getInstance().scanAndConnect(scan);
        // With no scan result, the scan runs out within the ten idled seconds and ends with
        // finished and no connect words.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("scan times out, nothing to connect", "[started, finished]", heard.toString());
        BleManager.getInstance().scanAndConnect(scan);
        // Cancelling a running scan returns the state to IDLE.
        BleManager.getInstance().cancelScan();
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().getScanState());

        heard.clear();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        BleManager.getInstance().scanAndConnect(scan);
        // With the adapter off, connect returns null and opens no GATT: the pad still has only the
        // one from the earlier connect.
        assertNull(BleManager.getInstance().connect(device, connect));
        assertEquals("nothing while Bluetooth is off", "[]", heard.toString());
        assertEquals(1, shadowOf(pad).getBluetoothGatts().size());
        // A manager never given an Application fires no callback.
        new BleManager().scanAndConnect(scan);  // before init(Application): reported, no crash
        assertEquals("[]", heard.toString());
    }
}
