/*
 * Checks that a Bluetooth device row shows the device name and address, and that a recycled row is
 * rebound to the next device.
 */
package app.support;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.sdsdsd.gncij.R;
import com.teltalia.padtool.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceAdapterTest {

    @Test
    public void rowShowsNameAndMacAndRecycledRowRebinds() {
        Context context = RuntimeEnvironment.getApplication();
        // The adapter is built only after the shared application context is set.
        AppUtil.appContext = context;
        BleDeviceAdapter adapter = new BleDeviceAdapter(context);
        for (String name : new String[]{"Pad A", "Pad B"}) {
            // getCount grows as devices go into the list from getDevices, so the two addresses end
            // in 00 and 01.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("AA:00:00:00:00:0" + adapter.getCount());
            shadowOf(device).setName(name);
            adapter.getDevices().add(new BleDevice(device, -50, null, 0));
        }
        View row = adapter.getView(0, null, null);
        assertEquals("Pad A", ((TextView) row.findViewById(R.id.btlistitemname)).getText().toString());
        // Passing the first row back as convertView must return that same view, now bound to the
        // second device.
        assertEquals(row, adapter.getView(1, row, null));
        assertEquals("Pad B", ((TextView) row.findViewById(R.id.btlistitemname)).getText().toString());
        // The address is shown in square brackets.
        assertEquals("[AA:00:00:00:00:01]", ((TextView) row.findViewById(R.id.btlistitemmac)).getText().toString());
    }
}
