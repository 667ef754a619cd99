package app.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.sun.net.httpserver.HttpServer;
import com.teltalia.padtool.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: network OTA from a local HTTP server: ini.xml, match, download, length and digest check. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpdaterTest {
    static final byte[] PACKAGE = "firmware image B".getBytes();
    final Map<Integer, Object> messages = new ConcurrentHashMap<>();  // 10 and the download's 11/12 may come in either order
    final AppUtil.Callback callback = (ret, args) -> messages.put(ret, args[0] == null ? "" : args[0]);
    HttpServer server;
    volatile String ini;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("ini.xml") ? ini.getBytes("UTF-8") : PACKAGE;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("padtool.ota.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ota/ini.xml");
        // The connected pad "Zhiwan X12", model X1.
        KeyboardService service = Robolectric.buildService(KeyboardService.class).create().get();
        AppUtil.bleConnection = (KeyboardService.BleConnection) service.onBind(new Intent());
        AppUtil.bleConnection.setDeviceCallback((code, state, data) -> { });
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Zhiwan X12");
        AppUtil.bleConnection.connect(new BleDevice(device, 0, null, 0));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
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
        return "<ota><Otherspacepad><X1 version=\"99\"><B name=\"o\" length=\"1\" md5=\"0\">" + url + "</B></X1></Otherspacepad>"
                + "<Zhiwanspace><X0 version=\"99\"/><X1 version=\"" + version + "\"><A name=\"a\" length=\"1\" md5=\"0\">x</A>"
                + "<B name=\"X12_Zhiwan_B.bin\" length=\"" + length + "\" md5=\"" + md5 + "\">" + url + "</B></X1></Zhiwanspace></ota>";
    }

    void await(int count) throws Exception {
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
            md5.append(String.format("%02X", b));
        }
        ini = ini("12", PACKAGE.length, md5.toString());
        new OtaUpdater("11", "A").run();  // firmware 11 running image A: the newer image B
        await(2);
        assertEquals("12", messages.get(10));
        assertArrayEquals(PACKAGE, ((ByteArrayOutputStream) messages.get(11)).toByteArray());

        messages.clear();
        ini = ini("12", PACKAGE.length, "00112233445566778899AABBCCDDEEFF");
        new OtaUpdater("11", "A").run();
        await(2);
        assertEquals("", messages.get(12));

        // An older version on the server: reported, nothing downloaded.
        messages.clear();
        ini = ini("10", PACKAGE.length, md5.toString());
        new OtaUpdater("11", "A").run();
        await(1);
        Thread.sleep(300);
        await(1);
        assertEquals("10", messages.get(10));
    }
}
