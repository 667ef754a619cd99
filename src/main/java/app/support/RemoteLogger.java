/*
 * A singleton thread that sends queued log lines over a TCP socket. enqueue() adds a timestamp to
 * each line and appends it to a Vector. The run loop opens a connection when no writer exists,
 * retrying every three seconds. Once connected, it writes and removes the oldest line. The
 * constructor starts the thread, so the first getInstance() call begins connecting.
 */
package app.support;

import com.teltalia.padtool.util.AppUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Vector;

public class RemoteLogger extends Thread {
    private volatile Vector<String> queue = new Vector<>();

    /**
     * The null check and the construction sit in one synchronized block, so only one instance and
     * one thread are created.
     */
    private static RemoteLogger instance;
    /**
     * This is static and shared with writeLine, and only the logger thread sets or clears it.
     */
    private static BufferedWriter writer;

    private RemoteLogger() {
        this.start();
    }

    public static RemoteLogger getInstance() {
        synchronized (RemoteLogger.class) {
            if (instance == null) {
                instance = new RemoteLogger();
            }
        }
        return instance;
    }

    @Override
    public void run() {
        while (true) {
            if (writer == null) {
                try {
                    Socket socket=new Socket("",11087);
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                } catch (Exception e) {
                    AppUtil.sleep(3000);
                }
            } else {
                if (queue.size() != 0) {
                    // a failed write drops the connection so it is opened again
                    if (!writeLine(queue.get(0))) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                        writer = null;
                    }
                    // The head line is removed even when its write failed, so that line is lost
                    // rather than resent after reconnecting.
                    queue.remove(0);
                }
            }
        }
    }

    public final void enqueue(String string) {
        if (queue != null) {
            queue.add(AppUtil.currentTimestamp() + "   " + string);
        }
    }

    private static boolean writeLine(String string) {
        // Either the write or the flush can fail, and an IOException in either returns false.
        if (writer == null) return false;
        try {
            writer.write(string + "\n");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
