/*
 * Runs PadService end to end against Robolectric's USB shadows. send() delivers a broadcast as the
 * system would. When that leads to a service start, it builds the service on the first start and
 * passes the start command on. attach() then binds a PadServiceClient, waits for the ready state
 * and takes the shadow connection: its incoming data plays the pad and its outgoing stream shows
 * the frames written. Events reach the listener on the main looper, so waitFor() idles that looper
 * while polling seen. The controller, pad and out fields are set in that order and shared by the
 * helpers, and tearDown destroys the service.
 */
package com.obvotor.pad.server;

import android.app.Application;
import android.content.*;
import android.hardware.usb.*;
import android.os.*;
import android.view.*;

import com.obvotor.pad.*;
import com.teltalia.padtool.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The USB pad (Robolectric's USB shadows) through PadService to a bound PadServiceClient. */
@RunWith(RobolectricTestRunner.class)
public class PadServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written from the main looper and read by polling; the copy-on-write list lets contains() run
     * while an add is in progress.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    ServiceController<PadService> controller;
    ShadowUsbDeviceConnection pad;
    InputStream out;

    final PadEventListener listener = new PadEventListener() {
        public void onKeyEvent(int key, PadKeyEvent e) { seen.add("key " + key + " " + e.getAction()); }
        public void onStateEvent(PadStateEvent e) { seen.add("state " + e.getButtons() + " " + e.getState() + " " + battery(e)); }
        public void onAxisEvent(int axis, PadKeyEvent e) { seen.add("axis " + axis + " " + e.getValue()); }
    };

    /**
     * Relies on writeToParcel's order: a long, two ints, then the int returned here, which the
     * listener prints last. Reordering those fields would shift this read.
     */
    static int battery(PadStateEvent e) {
        Parcel p = Parcel.obtain();
        e.writeToParcel(p, 0);
        p.setDataPosition(0);
        p.readLong(); p.readInt(); p.readInt();
        return p.readInt();
    }

    static UsbDevice device(int product, UsbConfiguration... configs) {
        // The device name ends in the product number in decimal, so 0x003B gives
        // "/dev/bus/usb/001/059"; that name is the key into service.devices.
        return new UsbDevice.Builder("/dev/bus/usb/001/0" + product, 0x1915, product, 0, 0, 0, "m", "pad", "1",
                configs, "s", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** The pad: 0x1915/0x003B, four interfaces, interface 3 with two interrupt endpoints. */
    static UsbDevice usbDevice() {
        UsbInterface[] intfs = new UsbInterface[4];
        for (int i = 0; i < 4; i++) {
            intfs[i] = new UsbInterface(i, 0, "i" + i, 3, 0, 0);
            intfs[i].setEndpoints(new Parcelable[0]);
        }
        // 0x81 has the IN direction bit set and 0x02 does not, so the service gets one interrupt
        // endpoint to read and one to write, both with 32-byte packets.
        intfs[3].setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 32, 1),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 32, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 50);
        config.setInterfaces(intfs);
        return device(0x003B, config);
    }

    /** Broadcasts as the system does; returns the PadService start it leads to, if any, run as Android runs it. */
    Intent send(Intent broadcast) {
        // Receivers run on the main looper, so idle() must run before any service start can be
        // seen.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && intent.getAction() == null) {  // Robolectric lists the client's bind too
            intent = shadowOf(app).getNextStartedService();
        }
        if (intent != null) {
            // The service is created once per test, and later starts reuse it, as Android keeps a
            // running service.
            if (controller == null) {
                controller = Robolectric.buildService(PadService.class, intent).create();
            }
            // startId is fixed at 1. Callers use the returned intent to check its action, or that
            // no start happened.
            controller.get().onStartCommand(intent, 0, 1);
        }
        return intent;
    }

    static Intent usb(String action, UsbDevice device) {
        return new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device);
    }

    void waitFor(String event) throws Exception {
        // Up to 100 rounds of 30 ms, about three seconds, idling each round so posted listener
        // calls run.
        for (int i = 0; i < 100 && !seen.contains(event); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(event + " not in " + seen, seen.contains(event));
    }

    static byte[] packet(int... head) {
        // 32 bytes, the endpoint's packet size; bytes not given stay 0.
        byte[] p = new byte[32];
        for (int i = 0; i < head.length; i++) {
            p[i] = (byte) head[i];
        }
        return p;
    }

    /** The bytes written to the pad; the shadow's pipe may take up to a second to pass them on. */
    String written() throws Exception {
        for (int i = 0; i < 100 && out.available() == 0; i++) {
            Thread.sleep(30);
        }
        // Frames written close together come back as one hex string, which is why the prefix and a
        // command appear joined in the expected values. The read also empties the stream, so each
        // call sees only what was written since the last one.
        Thread.sleep(150);
        StringBuilder hex = new StringBuilder();
        while (out.available() > 0) {
            hex.append(String.format("%02x", out.read()));
        }
        return hex.toString();
    }

    /** Attach with permission, bind a client, wait for the pad's ready event. */
    PadCommand attach(UsbDevice device) throws Exception {
        // true grants permission up front, so the attach broadcast starts the service directly.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        send(usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, device));
        PadService service = controller.get();
        // Robolectric hands a binder to bindService only for a component registered here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PadService.class), service.onBind(null));
        new PadServiceClient(app, listener, new Handler(Looper.getMainLooper()), "com.other.game").bind();
        waitFor("state 1 6421.59 1");
        // The connection is private to Device_Usb; reflection reaches its shadow so the test can
        // feed the pad and read from it.
        Field f = Device_Usb.class.getDeclaredField("usbConnection");
        f.setAccessible(true);
        pad = shadowOf((UsbDeviceConnection) f.get(service.devices.get(device.getDeviceName())));
        out = pad.getOutgoingDataStream();
        // Draining the setup frames here means later written() calls see only what the commands
        // send.
        assertTrue(written().contains("a05a0319200306"));
        return PadCommand.Stub.asInterface(service.onBind(null));
    }

    static boolean padTimerRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any live thread bearing the pad's name counts as its timer.
            if (thread.getName().equals("Pad-6421.59") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        // Destroying the service stops it and its pad before the next test.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void padInputReachesClientAndDetachReportsDisconnect() throws Exception {
        UsbDevice device = usbDevice();
        PadCommand command = attach(device);
        // A pressed, left trigger 51, left stick right.
        pad.writeIncomingData(packet(0x20, 14, 1, 0, 0x04, 51, 0, 255, 0, 128, 0, 128, 0, 128));
        // The frame has length 14, A's bit 0x04 at byte 4, left trigger 51 at byte 5 and stick X
        // 255 at byte 7, with the other axes at 128.
        waitFor("key " + KeyEvent.KEYCODE_BUTTON_A + " 0");
        // 51/255 = 0.2; X byte 255 gives 1.0 and Y byte 128 gives 0.0.
        waitFor("axis " + KeyEvent.KEYCODE_BUTTON_L2 + " 0.2");
        waitFor("axis " + MotionEvent.AXIS_X + " 1.0");
        waitFor("axis " + MotionEvent.AXIS_Y + " 0.0");
        assertTrue(command.isKeysDown(1, new int[]{KeyEvent.KEYCODE_BUTTON_A}));
        // The same frame with A's bit cleared, so the diff reports A released (action 1).
        pad.writeIncomingData(packet(0x20, 14, 1, 0, 0, 51, 0, 255, 0, 128, 0, 128, 0, 128));
        waitFor("key " + KeyEvent.KEYCODE_BUTTON_A + " 1");
        assertFalse(command.isKeysDown(1, new int[]{KeyEvent.KEYCODE_BUTTON_A}));

        // Taken before detach, while the service still finds pad 1.
        BaseDevice padDevice = controller.get().find(1);
        send(usb(UsbManager.ACTION_USB_DEVICE_DETACHED, device));
        // After detach the client sees state 0, with 0 as the last value.
        waitFor("state 0 6421.59 0");
        assertFalse("interface released", padDevice.execCommand(15, null));
        assertEquals(0, command.getPadList().length);
        // The timer thread may take a moment to end, so the check waits up to about three seconds.
        for (int i = 0; i < 100 && padTimerRuns(); i++) {
            Thread.sleep(30);
        }
        assertFalse("the pad's timer stops on detach", padTimerRuns());
    }

    @Test
    public void commandsSendFramesAndRepliesAreKept() throws Exception {
        PadCommand command = attach(usbDevice());
        // Each command frame here follows the a05a0319 bytes also seen at attach; vibration on for
        // pad 1 is 20 04 08 01.
        assertTrue(command.setVibrate(1, 0.5f, 0));
        assertEquals("a05a0319" + "20040801", written());
        assertTrue(command.setVibrate(1, 0.5f, 0));
        assertEquals("a05a0319", written());  // already on: only the prefix
        // The home-key broadcast switches vibration off and sends 20 04 08 00 after the prefix.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals("a05a0319" + "20040800", written());
        // There is no pad 2, so the call fails.
        assertFalse(command.setVibrate(2, 1, 1));

        assertTrue(command.setName("6421.59", "Pad".getBytes("UTF-8")));
        // The frame is 0x20, length 7, code 7, 0xff, then the ASCII bytes of "Pad" (50 61 64).
        assertEquals("a05a0319" + "200707ff506164", written());
        assertEquals(1, command.execCommand(1, "16", new byte[]{1, 2}));
        // The command string "16" goes out as code 0x10 with the two data bytes, and a 20 03 0f
        // frame follows in the same burst.
        assertEquals("a05a0319" + "2005100102" + "a05a0319" + "20030f", written());
        // Pad 9 is unknown and is answered with -1.
        assertEquals(-1, command.execCommand(9, "3", null));

        send(new Intent(Intent.ACTION_TIME_TICK));
        // The minute tick sends 20 03 0f alone, without the prefix.
        assertEquals("20030f", written());
        // A code-15 reply carries 87 at index 5, which becomes the pad's batteryLevel; the reply
        // is read off the test thread, hence the polling.
        pad.writeIncomingData(packet(0x20, 7, 15, 0, 0, 87, 1));
        for (int i = 0; i < 100 && controller.get().find(1).batteryLevel == 0; i++) {
            Thread.sleep(30);
        }
        assertEquals(87, controller.get().find(1).batteryLevel);
    }

    @Test
    public void firmwareStepsFollowThePadsReplies() throws Exception {
        PadCommand command = attach(usbDevice());
        byte[] image = new byte[20];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i + 1);
        }
        // The header frame is 11 bytes in all (0x0b): 20, 0b, code 0x82, type 04, four length
        // bytes and three checksum bytes.
        assertTrue(command.ota("2", image));
        // Header: type 4, length 20, checksum 210 (sum of 1..20).
        assertEquals("a05a0319" + "200b8204" + "00000014" + "d20000", written());
        // Reply 0x82 with status 0 moves on to the next step, 20 03 83.
        pad.writeIncomingData(packet(0x20, 4, 0x82, 0));
        assertEquals("200383", written());
        pad.writeIncomingData(packet(0x20, 4, 0x83, 0));
        // Progress reaches the listener as state 9 with an empty state string and the percentage
        // last.
        waitFor("state 9  0");
        waitFor("state 9  80");
        // The image goes in 16-byte blocks: 0x13 = 19 = 3 + 16, then the last 4 bytes in a 7-byte
        // frame. After the first block the progress is 16/20 = 80%.
        assertEquals("2013840102030405060708090a0b0c0d0e0f10" + "200784" + "11121314", written());
        // A 0x85 reply ends the transfer at 100% and sends 20 03 86.
        pad.writeIncomingData(packet(0x20, 4, 0x85, 0));
        waitFor("state 9  100");
        assertEquals("200386", written());
        assertTrue(command.ota("2", image));
        written();
        // A non-zero status on 0x82 ends the update with -1.
        pad.writeIncomingData(packet(0x20, 4, 0x82, 1));
        waitFor("state 9  -1");
        // For this 5-byte image only the prefix reaches the pad.
        assertTrue(command.ota("2", new byte[5]));
        assertEquals("a05a0319", written());
    }

    @Test
    public void permissionIsAskedAndOnlyAGrantConnects() throws Exception {
        UsbDevice device = usbDevice();
        // false: the pad is present without permission, so attaching alone starts nothing.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, false);
        assertNull(send(usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, device)));
        Intent answer = usb("com.obvotor.pad.server.action.USB_DEVICE_PERMISSION", device);
        // The same intent is reused, and putExtra replaces the grant flag between the two sends.
        assertNull(send(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)));
        assertEquals(PadService.ACTION_CONNECTED, send(answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)).getAction());
        assertEquals(1, controller.get().devices.size());
        // Product 0x0001 with no configurations is not taken as a pad.
        assertNull(send(usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, device(0x0001))));  // not a pad
    }
}
