/*
 * Drives the pad command queue over a Robolectric-shadowed BLE link. Setup binds KeyboardService,
 * stores its BleConnection in the static AppUtil.bleConnection, connects a fake device that offers
 * the pad service, and waits for the CONNECTED state. A notify listener turns every write the pad
 * receives (code 2) into that write's first byte in received, so each test compares byte sequences
 * in order. The tests cover delivery in order with each command sent once, resending a write that
 * was left unanswered when the link dropped, and the 500 ms retry and key rules of a
 * CommandQueueThread started directly.
 */
package com.teltalia.padtool.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.jalnelio.keyboardsdk.KeyboardServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommandQueueThreadTest {
    /** First byte of each command the pad received, in order. */
    final BlockingQueue<Byte> received = new LinkedBlockingQueue<>();
    ShadowBluetoothGatt pad;
    BluetoothDevice device;
    /**
     * Released by the device callback once the connection reports CONNECTED; connectPad waits on
     * it for up to 10 s.
     */
    final CountDownLatch connected = new CountDownLatch(1);

    @Before
    public void connectPad() throws Exception {
        Intent intent = new Intent().setAction("com.caltatec.bluezime.connect");
        // Static state that the code under test reads; clear() sets it back to null so no later
        // test sees this connection.
        AppUtil.bleConnection = (KeyboardService.BleConnection) Robolectric.buildService(KeyboardService.class, intent)
                .create().get().onBind(intent);
        AppUtil.bleConnection.setDeviceCallback((code, state, data) -> {
            if (state == KeyboardService.ConnectionState.CONNECTED) {
                connected.countDown();
            }
        });
        AppUtil.bleConnection.addNotify((code, gatt, characteristic, status) -> {
            if (code == 2) {
                received.add(characteristic.getValue()[0]);
            }
        });
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("22:22:33:44:55:66");
        shadowOf(device).setName("GamePad");
        AppUtil.bleConnection.connect(new BleDevice(device, 0, null, 0));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // offer gives the first gatt the pad service under the name set on the device and returns
        // the shadow that later controls write results and callbacks.
        pad = KeyboardServiceTest.offer(gatt, KeyboardServiceTest.padService("GamePad"));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the pad's service is set up before CONNECTED is reported
        assertTrue(connected.await(10, TimeUnit.SECONDS));
    }

    @After
    public void clear() {
        AppUtil.bleConnection = null;
    }

    @Test
    public void sendCommandWritesEachCommandOnceInOrder() throws Exception {
        for (byte b = 1; b <= 3; b++) {
            AppUtil.bleConnection.sendCommand(new byte[] {b, 0x12});
        }
        for (byte b = 1; b <= 3; b++) {
            assertEquals(Byte.valueOf(b), received.poll(10, TimeUnit.SECONDS));
        }
        // After the third byte nothing more arrives within 700 ms, so no command was written
        // twice.
        assertNull(received.poll(700, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aCommandInFlightWhenThePadDropsIsSentAfterReconnect() throws Exception {
        BluetoothGattCallback answers = pad.getGattCallback();
        // An empty callback swallows the pad's answer to the write, so command 4 stays in flight.
        pad.setGattCallback(new BluetoothGattCallback() { });
        AppUtil.bleConnection.sendCommand(new byte[] {4});
        // Waits until the write has reached the pad; only then is the real callback restored and
        // the link dropped.
        while (pad.getLatestWrittenBytes() == null) {
            Thread.sleep(5);
        }
        pad.setGattCallback(answers);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The reconnect opens a new gatt, the last one in the list, which must be offered the pad
        // service again.
        KeyboardServiceTest.offer(gatts.get(gatts.size() - 1), KeyboardServiceTest.padService("GamePad"));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Byte resent = null;
        // Up to 40 rounds, each 500 ms of looper time plus a 100 ms wait, give the resend time to
        // reach the pad.
        for (int i = 0; i < 40 && resent == null; i++) {
            // resent every 500 ms until the new connection has found the pad's service
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            resent = received.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Byte.valueOf((byte) 4), resent);
    }

    @Test
    public void aFailedCommandIsResentAfter500msAndBadKeysAreRefused() throws Exception {
        // The thread sets handler itself once it is running, so the test waits for a non-null
        // handler before it adds any command.
        CommandQueueThread queue = new CommandQueueThread();
        queue.start();
        while (queue.handler == null) {
            Thread.sleep(5);
        }
        // From here every write fails, so command 9 is accepted but never reaches the notify
        // listener.
        pad.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        assertTrue(queue.addCommand(5, new byte[] {9}));
        // Key 5 is still queued, so a second command with it is refused; keys 0 and 0xaa01 are
        // refused outright, while 0xaa00 is accepted below.
        assertFalse("key still queued", queue.addCommand(5, new byte[] {8}));
        assertFalse(queue.addCommand(0, new byte[] {8}));
        assertFalse(queue.addCommand(0xaa01, new byte[] {8}));
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        pad.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        // the queue's looper runs on Robolectric's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Byte.valueOf((byte) 9), received.poll(10, TimeUnit.SECONDS));
        assertTrue(queue.addCommand(0xaa00, new byte[] {7}));
        assertEquals(Byte.valueOf((byte) 7), received.poll(10, TimeUnit.SECONDS));
        // Command 7 arrives once, and 700 ms of silence shows it was not sent again.
        assertNull(received.poll(700, TimeUnit.MILLISECONDS));
        // Stops the thread's looper so the thread does not outlive the test.
        queue.stopLooper();
    }
}
