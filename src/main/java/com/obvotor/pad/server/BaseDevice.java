/*
 * Abstract base for a pad device. Subclasses supply the transport (writeBytes, execCommand,
 * sendFirmware, sendQuery, onPacketReceived), while this class owns the thread, timer, wake lock
 * and shared fields. connect queues message 1 for DeviceHandler on handlerThread. disconnect drops
 * what is queued and then stops the timer and the thread. ready, busy and vibrating are volatile,
 * so a write on one thread is seen by the others.
 */
package com.obvotor.pad.server;

import android.content.Context;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;

import com.obvotor.pad.PadCallback;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State and start-up shared by every pad transport. The start-up sequence runs on a handler thread
 * of its own (its sleeps would block the caller), and the timer runs the ready, wake lock and
 * firmware tasks.
 */
public abstract class BaseDevice {
    final PadCallback listener;
    final String mac;
    /** The index events carry; PadService gives each pad the lowest free number from 1. */
    int playerId = 1;
    volatile boolean ready = false;
    volatile boolean busy = false;
    volatile boolean vibrating = false;
    byte[] firmware;
    String name;
    String deviceName;
    int queryType;
    long lastScheduleTime;
    long startTime;
    final Timer timer;
    /**
     * Concurrent map, so key state can be updated and read from different threads without locking.
     */
    final Map<Integer, Boolean> keyStates = new ConcurrentHashMap<Integer, Boolean>();
    int fwVersion;
    int hwVersion;
    String serialNumber;
    int batteryLevel;
    int chargeState;
    final PowerManager.WakeLock wakeLock;
    private final HandlerThread handlerThread;
    final DeviceHandler handler;

    BaseDevice(Context context, PadCallback listener, String id) {
        this.listener = listener;
        this.mac = id;
        // Daemon timer named after the id, so it never keeps the JVM alive on its own.
        this.timer = new Timer("Pad-" + id, true);
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off.
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PadService:" + id);
        // Each acquire(timeout) restarts the timeout instead of stacking counts.
        this.wakeLock.setReferenceCounted(false);
        this.handlerThread = new HandlerThread("PadDevice-" + id);
        this.handlerThread.start();
        // getLooper waits until the started thread has its Looper, so the handler is bound to that
        // thread.
        this.handler = new DeviceHandler(this, handlerThread.getLooper());
    }

    public final int getId() {
        return playerId;
    }

    /**
     * Starts the start-up sequence (message 1); ReadyTask marks the pad ready at its end.
     */
    public void connect() {
        // Only queues the message and returns at once; the sequence runs on handlerThread.
        handler.sendEmptyMessage(1);
    }

    public void disconnect() {
        // A null token removes every pending message and Runnable, including a queued start-up.
        handler.removeCallbacksAndMessages(null);
        // The timer stops after a start-up step in progress, which may still schedule on it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                timer.cancel();
            }
        });
        // quitSafely still runs messages already due, so the timer-cancel Runnable above runs
        // before the looper stops.
        handlerThread.quitSafely();
    }

    void onReady() {
        Log.d("BaseDevice", mac + " ready, player " + playerId);
    }

    /**
     * Query type 1 asks for the battery state; the reply (code 15) fills batteryLevel and
     * chargeState. Other types have no query.
     */
    byte[] buildQuery(int type) {
        // Other types return null, so callers must handle a missing query.
        return type == 1 ? new BlePadProtocol.BleCode15Packet().encode() : null;
    }

    protected abstract boolean writeBytes(byte[] data);

    public abstract boolean execCommand(int type, byte[] data);

    protected abstract void sendFirmware();

    protected abstract void sendQuery();

    protected abstract void onPacketReceived(byte[] packetData);
}
