/*
 * Drives the BluezIMESettings preference activity under Robolectric. Clicking preferences starts a
 * Bluetooth LE scan, connects a simulated pad and turns its notifications into KEY_TEST
 * broadcasts; other tests cover the Bluetooth toggle, the number fields, the driver lists and the
 * location prompt. The helpers open, click and enter share the settings field, so open must run
 * first in each test. click and enter idle the main looper so that work posted by a preference
 * click has run before any assertion.
 */
package com.caltatec.bluezime;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleScanState;
import com.jalnelio.keyboardsdk.KeyboardServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluezIMESettingsTest {
    BluezIMESettings settings;

    BluezIMESettings open(boolean bluetooth) {
        settings = Robolectric.buildActivity(BluezIMESettings.class).setup().get();
        // Both the default adapter and the one BleManager holds are set, because the library keeps
        // the adapter of the first Application it was given, which need not be this test's.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        shadowOf(BleManager.getInstance().getBluetoothAdapter()).setEnabled(bluetooth);
        return settings;
    }

    void click(String key) {
        // The list position is taken from the preference's order, which assumes the order matches
        // its row in the list.
        shadowOf(settings.getListView()).performItemClick(settings.findPreference(key).getOrder());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into an EditTextPreference's dialog and presses OK. */
    String enter(String key, String text) {
        click(key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns what the preference holds after OK, which may differ from the text typed.
        return preference.getText();
    }

    /** The KEY_TEST broadcasts sent so far, as "keyCode/type". */
    static List<String> keyReports() {
        List<String> reports = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("KEY_TEST".equals(intent.getAction())) {
                reports.add(intent.getIntExtra("keyCode", -1) + "/" + intent.getIntExtra("type", -1));
            }
        }
        return reports;
    }

    @Test
    public void helpStartsTheHidSessionAndPadNotificationsBecomeKeyReports() {
        open(true);
        click("help");
        assertEquals(BleScanState.STATE_SCANNING, BleManager.getInstance().getScanState());
        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("44:22:33:44:55:66");
        shadowOf(pad).setName("GamePad");
        // Feeding one scan result makes the session connect, so the pad gets the GATT whose
        // callback is driven below.
        shadowOf(BleManager.getInstance().getBluetoothAdapter()).getSingleLeScanCallback().onLeScan(pad, -30, new byte[0]);
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        BluetoothGattService service = KeyboardServiceTest.padService("GamePad");
        // Offered before the connection change so that the service is present once the connection
        // is up.
        KeyboardServiceTest.offer(gatt, service);
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.hidKeyboard);

        BluetoothGattCharacteristic characteristic = service.getCharacteristics().get(0);
        byte[] press = new byte[16];
        // Report id 1 at byte 2, left Shift in the modifier byte 8 and key A at byte 10.
        press[2] = 1;
        press[8] = 0x02; // left Shift
        press[10] = 0x04; // A
        characteristic.setValue(press);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        // An all-zero report releases every held key.
        characteristic.setValue(new byte[16]);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        // 59 and 29 are Android's key codes for left Shift and A, and type 0 is down while 1 is
        // up: both keys go down in report order, then both go up in the same order.
        assertEquals("[59/0, 29/0, 59/1, 29/1]", keyReports().toString());
    }

    @Test
    public void bluetoothToggleFollowsTheAdapter() {
        open(true);
        click("bluetooth");
        assertTrue(settings.bluetoothToggle.isChecked());
        assertEquals("scan for the pad", BleScanState.STATE_SCANNING, BleManager.getInstance().getScanState());
        // The scan is cancelled so that it does not carry into the second half of the test.
        BleManager.getInstance().cancelScan();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, the click leaves the toggle unchecked and asks the system to
        // enable Bluetooth instead.
        click("bluetooth");
        assertFalse(settings.bluetoothToggle.isChecked());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void indexCountAndEnabledRules() {
        open(true);
        // Index is clamped at 0 and non-numbers become 0; count is at least 1 and non-numbers
        // become 1.
        assertEquals("0", enter("index", "-1"));
        assertEquals("0", enter("index", "two"));
        assertEquals("3", enter("index", "3"));
        assertEquals("1", enter("count", "0"));
        assertEquals("1", enter("count", "x"));
        assertEquals("2", enter("count", "2"));
        // One click turns enabled off; the asserts show all three preferences reach
        // buttonConfiguration.
        click("enabled");
        assertEquals(3, settings.buttonConfiguration.index);
        assertEquals(2, settings.buttonConfiguration.count);
        assertFalse(settings.buttonConfiguration.enabled);
    }

    @Test
    public void driverListsAreFilledOnceLocalNamesFirst() {
        open(true);
        ListPreference driver = (ListPreference) settings.findPreference("driver");
        // The driver list stays disabled until a driver-names broadcast fills it.
        assertFalse(driver.isEnabled());
        Intent names = new Intent(BluezIMESettings.ACTION_DRIVER_NAMES)
                .putExtra("drivernames", new String[] {"d0", "d1", "d2"})
                .putExtra("driverdisplaynames", new String[] {"D0", "D1", "D2"});
        settings.sendBroadcast(names);
        shadowOf(Looper.getMainLooper()).idle();
        String[] local = settings.getResources().getStringArray(com.newgame.keyboardsdk.R.array.driver_displaynames);
        // Entries take the resource display names for rows 0 and 1 and the broadcast's own display
        // name for row 2.
        assertEquals(Arrays.asList(local[0], local[1], "D2"), Arrays.asList(driver.getEntries()));
        // putExtra changes the same intent, so this second broadcast differs only in drivernames;
        // the values staying d0, d1, d2 show that a filled list is not refilled.
        settings.sendBroadcast(names.putExtra("drivernames", new String[] {"x"}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("d0", "d1", "d2"), Arrays.asList(driver.getEntryValues()));
        assertTrue(driver.isEnabled());
    }

    @Test
    public void locationOffAsksForItAndCancelCloses() {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        open(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.getAction());
        // Result code 0 is RESULT_CANCELED; with location still off, the activity shows a new
        // prompt.
        shadowOf(settings).receiveResult(intent, 0, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
    }
}
