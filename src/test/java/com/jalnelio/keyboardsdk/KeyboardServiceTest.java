/*
 * Tests KeyboardService's binder, BleConnection, against Robolectric's Bluetooth shadows. It
 * covers scanning, connecting, enabling notifications on the pad's own service, forwarding
 * notifications to listeners and as KEY_TEST broadcasts, writing, and reconnecting after a drop or
 * a Bluetooth restart. bind runs before each test, so connection is always set and events receives
 * every DeviceCallback event. padService, offer and connected build the simulated pad; padService
 * and offer are also used by the settings and BleManager tests.
 */
package com.jalnelio.keyboardsdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.support.BleException;
import app.support.McuCallbackBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {
    /**
     * The standard Client Characteristic Configuration descriptor UUID; enabling notifications
     * writes to it.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Events of the DeviceCallback as "code state data". */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Set when the bind in bind completes; every test calls through it.
     */
    KeyboardService.BleConnection connection;
    BluetoothAdapter adapter;

    /** The pad's GATT service as getUuid names it: a characteristic that notifies and takes writes. */
    public static BluetoothGattService padService(String name) {
        // Built anew on each call, so a test that must set the value the gatt sees fetches the
        // gatt's own copy, as scanConnectNotifyAndWrite does through gatt.getService.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(KeyboardService.getUuid(name,
                KeyboardService.ServiceUuidKind.SERVICE)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(KeyboardService.getUuid(name, KeyboardService.ServiceUuidKind.CHARACTERISTIC)));
        return service;
    }

    static BluetoothGattCharacteristic characteristic(String uuid) {
        // The notify and write properties let the pad be subscribed to and written; the descriptor
        // gives notification enabling a place to write.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** The pad's gatt offers these services and lets their characteristics notify. */
    public static ShadowBluetoothGatt offer(BluetoothGatt gatt, BluetoothGattService... services) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            // Discoverable services are what service discovery on this gatt reports, and allowing
            // notification lets enabling it succeed.
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        return shadow;
    }

    static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    @Before
    public void bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, KeyboardService.class).setAction("com.caltatec.bluezime.connect");
        // onBind is called directly on a created service so the binder can be registered with the
        // shadow application, which then hands it to bindService.
        IBinder binder = Robolectric.buildService(KeyboardService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connection = (KeyboardService.BleConnection) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected, which sets connection before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        // A BleDevice payload is reduced to its BluetoothDevice so that event strings compare with
        // the pad's own toString.
        connection.setDeviceCallback((code, state, data) -> events.add(code + " " + state + " "
                + (data instanceof BleDevice ? ((BleDevice) data).getDevice() : data)));
        // the library keeps the adapter of the first Application it was given
        adapter = BleManager.getInstance().getBluetoothAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // Empty by default; bluetoothOffReleasesAndOnConnectsTheBondedPad sets its own bonded
        // device.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
    }

    /**
     * Finishes the latest connect attempt: it offers the pad's service on that gatt and reports a
     * successful connection.
     */
    BluetoothGatt connected(BluetoothDevice pad) {
        List<BluetoothGatt> gatts = shadowOf(pad).getBluetoothGatts();
        // Each connect attempt gives the pad a new gatt, so the last one is the attempt being
        // answered.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        offer(gatt, padService(pad.getName()));
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    @Test
    public void scanConnectNotifyAndWrite() throws Exception {
        BluetoothDevice pad = device("11:22:33:44:55:66", "GamePad");
        connection.scanBound();
        // The LE scan callback is the one scanBound registered on the adapter.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad, -40, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(pad, -41, new byte[0]);
        // Two scan results for one pad give a single code 5 event with null state.
        assertEquals("5 null " + pad, events.poll());
        assertNull("each pad once", events.poll());

        connection.connect(new BleDevice(pad, -40, null, 0));
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        BluetoothGattService other = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        other.addCharacteristic(characteristic("00002a19-0000-1000-8000-00805f9b34fb"));
        // A second, unrelated service is offered beside the pad's so that the test can check only
        // the pad's is subscribed.
        ShadowBluetoothGatt shadowGatt = offer(gatt, other, padService("GamePad"));
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(connection.isConnected());
        assertEquals(pad, connection.getConnectedDevice());
        // poll with a timeout waits for the event instead of failing if it arrives later.
        assertEquals("1 CONNECTED " + pad, events.poll(10, TimeUnit.SECONDS));
        // only the pad's own service is set up to notify
        BluetoothGattCharacteristic padChar = gatt.getService(padService("GamePad").getUuid()).getCharacteristics().get(0);
        // ENABLE_NOTIFICATION_VALUE in the pad's descriptor shows notifications were enabled
        // there; the other service's descriptor was never written.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, padChar.getDescriptor(CLIENT_CONFIG).getValue());
        assertNull(gatt.getService(other.getUuid()).getCharacteristics().get(0).getDescriptor(CLIENT_CONFIG).getValue());

        List<String> heard = new ArrayList<>();
        // A change reaches both listeners: the byte listener gets the value, and the other gets
        // code 3 with status -100.
        connection.addNotify((ret, data) -> heard.add("data " + data[0]));
        connection.addNotify((code, g, c, status) -> heard.add("n " + code + " " + status));
        padChar.setValue(new byte[] {7});
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, padChar);
        assertEquals("[data 7, n 3 -100]", heard.toString());
        // a keyboard notification (report id at byte 2, keys from byte 10): A pressed, then released
        byte[] report = new byte[16];
        report[2] = 1;
        // Key code 4 (A) becomes Android's KEYCODE_A, 29, and the all-zero report that follows
        // releases it.
        report[10] = 4;
        padChar.setValue(report);
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, padChar);
        padChar.setValue(new byte[16]);
        shadowGatt.getGattCallback().onCharacteristicChanged(gatt, padChar);
        List<String> keys = new ArrayList<>();
        for (Intent key : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("KEY_TEST".equals(key.getAction())) {
                keys.add(key.getIntExtra("keyCode", 0) + " " + key.getIntExtra("type", -1));
            }
        }
        assertEquals("each key once, down then up", "[29 0, 29 1]", keys.toString());

        List<String> results = new ArrayList<>();
        McuCallbackBase callback = new McuCallbackBase() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailure(BleException exception) {
                results.add("fail");
            }
        };
        // A write that succeeds reaches the gatt byte for byte and calls onSuccess.
        connection.writeDefault(new byte[] {(byte) 0xA5, 6}, callback);
        assertArrayEquals(new byte[] {(byte) 0xA5, 6}, shadowGatt.getLatestWrittenBytes());
        // Both later writes report through onFailure; the second pairs the other service's UUID
        // with the pad characteristic's UUID.
        shadowGatt.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        connection.writeDefault(new byte[] {1}, callback);
        connection.write(new byte[] {1}, other.getUuid().toString(), padChar.getUuid().toString(), callback);
        assertEquals("[ok, fail, fail]", results.toString());
    }

    @Test
    public void dropReportsDisconnectedAndReconnectsEvery3s() throws Exception {
        BluetoothDevice pad = device("11:22:33:44:55:77", "GamePad");
        connection.connect(new BleDevice(pad, 0, null, 0));
        BluetoothGatt first = connected(pad);
        assertTrue(connection.isConnected());

        // A disconnect with GATT_SUCCESS still counts as a drop: the gatt is closed and
        // DISCONNECTED is reported with null data.
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(connection.isConnected());
        assertTrue(shadowOf(first).isClosed());
        assertTrue(events.contains("1 DISCONNECTED null"));
        // One reconnect attempt runs as soon as the looper idles, then another after 3 seconds,
        // each as a new gatt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(pad).getBluetoothGatts().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, shadowOf(pad).getBluetoothGatts().size());

        connected(pad);
        assertTrue(connection.isConnected());
        // Nine seconds would cover three more attempts at the 3 second spacing; the count staying
        // at 3 shows retries stop once connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("no attempts once connected", 3, shadowOf(pad).getBluetoothGatts().size());
    }

    @Test
    public void bluetoothOffReleasesAndOnConnectsTheBondedPad() throws Exception {
        BluetoothDevice pad = device("11:22:33:44:55:88", "GamePad");
        connection.connect(new BleDevice(pad, 0, null, 0));
        BluetoothGatt gatt = connected(pad);
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Six seconds spans two retry intervals, and the single gatt shows that none ran while
        // Bluetooth was off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(connection.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(events.contains("1 DISCONNECTED null"));
        assertEquals("no reconnect while off", 1, shadowOf(pad).getBluetoothGatts().size());

        BluetoothDevice bonded = device("11:22:33:44:55:99", "Keyboard");
        // BluetoothClass has no public constructor, so reflection builds one with the PERIPHERAL
        // major class.
        shadowOf(bonded).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.PERIPHERAL)));
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // With Bluetooth back on, the bonded peripheral gets a connection attempt without any
        // scan.
        assertEquals(1, shadowOf(bonded).getBluetoothGatts().size());
    }

    @Test
    public void aNotifyListenerMayRemoveItselfWhileCalled() {
        List<String> heard = new ArrayList<>();
        KeyboardService.NotifyListener once = new KeyboardService.NotifyListener() {
            @Override
            public void onNotify(int code, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                heard.add("once " + code);
                // Removing itself while being called must neither throw nor keep the next listener
                // from hearing the same event.
                connection.removeNotify(this);
            }
        };
        connection.addNotify(once);
        connection.addNotify((code, gatt, c, status) -> heard.add("all " + code));
        BluetoothDevice pad = device("11:22:33:44:55:AA", "GamePad");
        connection.connect(new BleDevice(pad, 0, null, 0));
        BluetoothGatt gatt = connected(pad);
        BluetoothGattCharacteristic characteristic = padService("GamePad").getCharacteristics().get(0);
        // A read arrives as code 1 and a change as code 3; after the read, only the remaining
        // listener hears the change.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, characteristic, 0);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        assertEquals("[once 1, all 1, all 3]", heard.toString());
    }
}
