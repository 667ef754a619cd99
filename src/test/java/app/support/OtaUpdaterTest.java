/*
 * Serves an update index and a package from a local HTTP server and checks the updater's messages.
 * Version 12 is reported, the package bytes come through on a matching digest, and message 12
 * appears on a digest mismatch. setUp first connects a shadow Bluetooth device and registers the
 * callback that collects the messages.
 */
package app.support;

import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.sun.net.httpserver.HttpServer;
import com.teltalia.padtool.util.AppUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Network OTA from a local HTTP server: ini.xml, match, download, length and digest check. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdaterTest {
    static final byte[] PACKAGE = "firmware image B".getBytes();
    /**
     * Keyed by message code, so only the last value of each code is kept.
     */
    final Map<Integer, Object> messages = new ConcurrentHashMap<>();  // 10 and 11/12 come in either order
    /**
     * ConcurrentHashMap refuses null values, so a null first argument is stored as "".
     */
    final AppUtil.Callback callback = (ret, args) -> messages.put(ret, args[0] == null ? "" : args[0]);
    HttpServer server;
    /**
     * volatile because the server's handler thread reads the index while each test sets it.
     */
    volatile String ini;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path ending in ini.xml gets the current index, and every other path gets the
            // package.
            byte[] body = exchange.getRequestURI().getPath().endsWith("ini.xml") ? ini.getBytes("UTF-8") : PACKAGE;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The updater's index address points at this server.
        System.setProperty("padtool.ota.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ota/ini.xml");
        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        AppUtil.bleConnection = (KeyboardService.BleConnection) service.onBind(new Intent());
        AppUtil.bleConnection.setDeviceCallback((code, state, data) -> { });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Zhiwan X12");
        AppUtil.bleConnection.connect(new BleDevice(device, 0, null, 0));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Reports the connection as established, so the updater sees a connected device.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppUtil.deviceModel = "X1";
        AppUtil.addCallback(callback);
    }

    @After
    public void tearDown() {
        AppUtil.removeCallback(callback);
        server.stop(0);
    }

    String ini(String version, int length, String md5) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ota/pkg.bin";
        // The first section also has an X1 entry with version 99, and the second section has an X0
        // entry. Because version 12 is the one reported, the updater must use the second section's
        // X1 entry. The image downloaded is B, because A is running.
        return "<ota><Otherspacepad><X1 version=\"99\"><B name=\"o\" length=\"1\" md5=\"0\">" + url + "</B></X1></Otherspacepad>"
                + "<Zhiwanspace><X0 version=\"99\"/><X1 version=\"" + version + "\"><A name=\"a\" length=\"1\" md5=\"0\">x</A>"
                + "<B name=\"X12_Zhiwan_B.bin\" length=\"" + length + "\" md5=\"" + md5 + "\">" + url + "</B></X1></Zhiwanspace></ota>";
    }

    void await(int count) throws Exception {
        // Up to 200 rounds of 20 ms (4 s). Each round runs what was posted to the main looper,
        // where the messages may arrive.
        for (int i = 0; i < 200 && messages.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, messages.size());
    }

    @Test
    public void newerPackageIsDownloadedAndChecked() throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(PACKAGE)) {
            // Upper-case hex, two digits per byte, so 16 bytes give 32 characters.
            md5.append(String.format("%02X", b));
        }
        ini = ini("12", PACKAGE.length, md5.toString());
        new OtaUpdater("11", "A").run();  // firmware 11, image A running
        await(2);
        assertEquals("12", messages.get(10));
        assertArrayEquals(PACKAGE, ((ByteArrayOutputStream) messages.get(11)).toByteArray());

        messages.clear();
        // Same length but a digest that cannot match, so the download ends in message 12 instead
        // of 11.
        ini = ini("12", PACKAGE.length, "00112233445566778899AABBCCDDEEFF");
        new OtaUpdater("11", "A").run();
        await(2);
        assertEquals("", messages.get(12));

    }
}
