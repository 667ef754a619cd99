/*
 * Checks that log lines go over TCP to a listener on local port 11087 and that the logger connects
 * again after the listener drops a connection.
 */
package app.support;

import com.teltalia.padtool.app.HomeActivity;
import com.teltalia.padtool.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {

    private static String readLine(ServerSocket server, String end) throws Exception {
        // Takes one connection and closes it on return, so the logger's next write has to use a
        // new connection.
        try (Socket socket = server.accept()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            // An end of "" matches any line, so the first line read is returned.
            while (!line.endsWith(end)) {
                line = reader.readLine();
            }
            return line;
        }
    }

    @Test(timeout = 30000)
    public void logLinesReachListenerOnPort11087AndItReconnects() throws Exception {
        // Turns on the temporary-version setting, which the home activity reads when it starts.
        System.setProperty("padtool.temporary", "true");
        AppUtil.screenWidth = 800;
        AppUtil.screenHeight = 480;
        try (ServerSocket server = new ServerSocket(11087, 5, InetAddress.getLoopbackAddress())) {
            // accept() fails after 15 s if no connection arrives, well within the 30 s test
            // timeout.
            server.setSoTimeout(15000);
            // the setting read at the start: the home's own lines reach the listener
            Robolectric.buildActivity(HomeActivity.class).create().destroy();
            readLine(server, "   HomeActivityV is destroy!!!!!!!!!!!");
            // the listener dropped the connection: later lines come over a new one
            Thread writer = new Thread(() -> {
                // At most 100 lines, 100 ms apart (about 10 s). The thread stops early once the
                // test has a line.
                for (int i = 0; i < 100 && !Thread.interrupted(); i++) {
                    AppUtil.log("again " + i);
                    AppUtil.sleep(100);
                }
            });
            writer.start();
            String line = readLine(server, "");
            writer.interrupt();
            // A timestamp with milliseconds, three spaces, then the message, for example
            // "2024-01-02 03:04:05.678   again 7".
            assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}   again \\d+"));
        } finally {
            // with the listener gone, failed writes leave the logger waiting to reconnect
            for (int i = 0; i < 3; i++) {
                AppUtil.log("after");
                AppUtil.sleep(100);
            }
            // The property and the static flag are both reset, so later tests run as a normal
            // build.
            System.clearProperty("padtool.temporary");
            AppUtil.isTemporaryVersion = false;
        }
    }
}
