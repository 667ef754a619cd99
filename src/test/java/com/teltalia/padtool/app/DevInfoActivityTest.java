/*
 * Tests DevInfoActivity against a pad simulated with Robolectric's Bluetooth shadows. connectPad()
 * connects through KeyboardService's BLE connection and offers three GATT services. The tests then
 * act as the pad: they set characteristic values and call the captured BluetoothGattCallback
 * directly, then idle the main looper so the activity's handlers run. answer() supplies the
 * firmware version and image reply the screen waits for, and notify() plays OAD notifications.
 * shows() and dialogShows() search visible text for what a user would see.
 */
package com.teltalia.padtool.app;

import android.app.Dialog;
import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device-info screen over a connected BLE pad (Robolectric's Bluetooth shadows). */
@RunWith(RobolectricTestRunner.class)
public class DevInfoActivityTest {
    /**
     * The Bluetooth Device Information service; the screen reads its 0x2A26 characteristic, the
     * firmware revision string.
     */
    static final UUID INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    /**
     * Holds the image files a test creates and is removed after that test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The shadow's connection and the callback it was opened with, set afresh for each test in
     * connectPad.
     */
    BluetoothGatt gatt;
    BluetoothGattCallback pad;

    static BluetoothGattService service(UUID uuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, 0);
        for (String c : characteristics) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(c), 10, 0));  // read, write
        }
        return service;
    }

    /** A connected pad "Zhiwan X12" offering device info, OAD and its command service. */
    @Before
    public void connectPad() {
        AppUtil.appContext = RuntimeEnvironment.getApplication();  // set by the home screen before
        System.setProperty("padtool.ota.url", "http://127.0.0.1:9/ini.xml");  // no OTA server
        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        // The binder is the BleConnection itself, so it is stored directly where the screen looks
        // for it.
        AppUtil.bleConnection = (KeyboardService.BleConnection) service.onBind(new Intent());
        AppUtil.bleConnection.setDeviceCallback((code, state, data) -> { });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Zhiwan X12");
        AppUtil.bleConnection.connect(new BleDevice(device, 0, null, 0));
        // connect opened one GATT connection on this device, and the shadow keeps it.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service(INFO, "00002a26-0000-1000-8000-00805f9b34fb"));
        shadowOf(gatt).addDiscoverableService(service(OAD, "f000ffc1-0451-4000-b000-000000000000",
                "f000ffc2-0451-4000-b000-000000000000"));
        shadowOf(gatt).addDiscoverableService(service(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                "0000ffe1-0000-1000-8000-00805f9b34fb"));
        // The services are added before discovery so that all three are found.
        gatt.discoverServices();
        pad = shadowOf(gatt).getGattCallback();
        // Invoked directly so the app sees the pad connect.
        pad.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    @After
    public void closeProgress() {
        AppUtil.dismissLoading();  // kept by AppUtil across tests
    }

    /** Opens the screen; the pad answers firmware version 1105, image A running. */
    DevInfoActivity openScreen() throws Exception {
        return answer(Robolectric.buildActivity(DevInfoActivity.class).setup().get());
    }

    DevInfoActivity answer(DevInfoActivity activity) throws Exception {
        // join() waits up to five seconds for the activity's ble thread to end before the pad
        // answers.
        activity.ble.join(5000);
        BluetoothGattCharacteristic version = gatt.getService(INFO).getCharacteristics().get(0);
        version.setValue("1105");
        pad.onCharacteristicRead(gatt, version, 0);
        // A {0, 0} notification on the first OAD characteristic makes the screen report image "A",
        // as the later toast check shows.
        notify(0, new byte[]{0x00, 0x00});
        // The callbacks post to the main looper, so idle() lets the screen update.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    void notify(int which, byte[] value) {
        // which is the index within the OAD service: 0 is the first characteristic added and 1 the
        // second.
        BluetoothGattCharacteristic c = gatt.getService(OAD).getCharacteristics().get(which);
        c.setValue(value);
        pad.onCharacteristicChanged(gatt, c);
    }

    static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        // Walks every child so a match anywhere in the tree counts; |= keeps an earlier match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, since dismissed ones stay in the shadow's list.
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void countdownOtaDialogAndFirmwareUpdateWithProgress() throws Exception {
        DevInfoActivity activity = Robolectric.buildActivity(DevInfoActivity.class).setup().get();
        // Before the pad answers, a countdown dialog opens at 30.
        assertTrue(dialogShows("[30" + activity.getString(R.string.das1)));
        // A little over a second lets at least one tick pass.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.secondsLeft < 30 && dialogShows("[" + activity.secondsLeft + activity.getString(R.string.das1)));
        answer(activity);  // the pad's information read: the count closes and does not come back
        Thread.sleep(1300);
        // Thirty seconds of looper time would have run the countdown out; the dialog staying gone
        // shows that the answer stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(dialogShows(activity.getString(R.string.das1)));
        assertEquals("A", ShadowToast.getTextOfLatestToast());

        // Image loaded, header sent, the pad asks for each block.
        File image = tmp.newFile("X12_Zhiwan_B_img.bin");
        // Only the B-named file exists; the A-named path below serves the failure case.
        byte[] bytes = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(bytes);
        }
        activity.ble.loadImage(tmp.getRoot() + "/X12_Zhiwan_A_img.bin", false);  // missing: its error is kept
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.errorInfo);
        activity.ble.loadImage(image.getPath(), false);
        // The header written to the pad is bytes 4 to 15 of the image.
        assertArrayEquals(Arrays.copyOfRange(bytes, 4, 16), shadowOf(gatt).getLatestWrittenBytes());
        // The pad asks for block 0 of two (20 bytes in 16-byte blocks), so progress reads 50%.
        notify(1, new byte[]{0, 0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogShows(activity.getString(R.string.otaprogress, 50)));
        notify(1, new byte[]{1, 0});  // the last block, padded with 0xFF
        // Only 4 image bytes remain, so position 17 of the written bytes lies past them and holds
        // 0xFF.
        assertEquals(-1, shadowOf(gatt).getLatestWrittenBytes()[17]);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first six characters are compared, because the text formats a number.
        assertTrue(dialogShows(activity.getString(R.string.otadone, 0).substring(0, 6)));
        // With the transfer done, the screen's mcuState is back at 0.
        assertEquals(0, activity.mcuState);

        // The OTA dialog's texts; otgupdate2 opens the update-mode screen.
        activity.switchToOTA(null);
        Dialog ota = ShadowDialog.getLatestDialog();
        // The dialog shows the version read in answer(), the running image, the loaded file's name
        // and an empty error.
        assertEquals("1105", ((TextView) ota.findViewById(R.id.ota_firmware_txt)).getText().toString());
        assertEquals("A", ((TextView) ota.findViewById(R.id.ota_image_txt)).getText().toString());
        assertEquals(image.getName(), ((TextView) ota.findViewById(R.id.ota_update_image_txt)).getText().toString());
        assertEquals("", ((TextView) ota.findViewById(R.id.ota_error_txt)).getText().toString());
        ota.findViewById(R.id.otgupdate2).performClick();
        assertEquals(UpdateModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mcuSwitchSendsCommandAndTimesOutAndKeyTestNeedsOverlay() throws Exception {
        DevInfoActivity activity = openScreen();
        activity.switchToMCU(null);
        // The fourth byte, 0x27, is also the value mcuState holds while the switch waits.
        byte[] command = {0x33, (byte) 0xAA, 0x55, 0x27, 0x01, (byte) 0xFF};
        // The write happens off the test thread, so the check polls for up to two seconds.
        for (int i = 0; i < 100 && !Arrays.equals(command, shadowOf(gatt).getLatestWrittenBytes()); i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(command, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0x27, activity.mcuState);
        activity.mcuCountdown = 1;  // as after 29 silent ticks
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        // The next tick runs the count out: a timeout dialog appears and mcuState returns to 0.
        assertTrue(dialogShows(activity.getString(R.string.erupdatstime)));
        assertEquals(0, activity.mcuState);
        // timed out, the switch no longer listens: a late reply reports nothing
        BluetoothGattCharacteristic reply = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")).getCharacteristics().get(0);
        // The reply comes on the command service's characteristic, 0000ffe1.
        reply.setValue(new byte[]{0x03, 0x00});
        pad.onCharacteristicChanged(gatt, reply);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogShows(activity.getString(R.string.swathcver)));

        // Without overlay permission the key test does not start; with it, DeviceTestActivity
        // starts.
        ShadowSettings.setCanDrawOverlays(false);
        activity.switchToTest(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        activity.switchToTest(null);
        assertEquals(DeviceTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
