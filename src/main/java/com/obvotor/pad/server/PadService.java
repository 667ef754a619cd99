/*
 * Android service that owns every connected USB pad and is driven by start intents. Connect and
 * disconnect intents carry the UsbDevice in the "device" extra and add or remove a Device_Usb
 * keyed by its device name, while the two SPP actions poll ready pads or stop vibration. Each
 * Device_Usb reports to dispatcher, and deliver fans every event out to all registered clients.
 * Clients bind to get the PadCommand binder, which addresses pads by playerId, the lowest free
 * number from 1. Binder calls and the main thread can use both collections at once, which is why
 * they are concurrent.
 */
package com.obvotor.pad.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.obvotor.pad.BaseEvent;
import com.obvotor.pad.PadCallback;
import com.obvotor.pad.PadCommand;
import com.obvotor.pad.PadInfo;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the USB pads that UsbReceiver reports, and passes their events to every client callback
 * registered through the PadCommand binder. Home key and time tick come from HomeKeyReceiver,
 * registered here since the time tick reaches only receivers registered at run time.
 */
public class PadService extends Service {
    /**
     * A second connect for a device name already in devices is ignored.
     */
    static final String ACTION_CONNECTED = "com.obvotor.pad.server.action.USB_DEVICE_CONNECTED";
    static final String ACTION_DISCONNECTED = "com.obvotor.pad.server.action.USB_DEVICE_DISCONNECTED";
    static final String ACTION_SPP = "com.obvotor.pad.server.PadService.Spp";
    /**
     * On this action only pads whose vibrating flag is set are sent command 0, the same off
     * command setVibrate uses.
     */
    static final String ACTION_SPP_OFF = "com.obvotor.pad.server.PadService.SppOff";
    /** A firmware update that has not ended after this long releases the busy gate. */
    static final long OTA_TIMEOUT = 120000L;

    /** Connected pads by UsbDevice name. */
    final Map<String, Device_Usb> devices = new ConcurrentHashMap<String, Device_Usb>();
    /** Client callbacks with the package filter each was registered under. */
    final List<Pair<PadCallback, String>> callbacks = new CopyOnWriteArrayList<Pair<PadCallback, String>>();
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     */
    private final HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver();

    /** The listener every pad reports to. */
    final PadCallback dispatcher = new PadCallback.Stub() {
        @Override
        public void onKeyEvent(PadKeyEvent e) {
            // deliver runs on whichever thread the pad reports from, and it calls the clients one
            // after another on that thread.
            deliver(e);
        }

        @Override
        public void onMotionEvent(PadMotionEvent e) {
            deliver(e);
        }

        @Override
        public void onStateEvent(PadStateEvent e) {
            deliver(e);
        }
    };

    /**
     * Every onBind returns this binder. Its methods find pads by playerId or mac, never by the map
     * key.
     */
    private final PadCommand.Stub binder = new PadCommand.Stub() {
        @Override
        public void registerCallback(PadCallback padCallback, String filter) {
            if (padCallback != null) {
                // A client registering again (after a rebind) is kept once.
                unRegisterCallback(padCallback, filter);
                // Entries match on binder and filter together, so a client registered under two
                // filters gets two entries. deliver ignores the filter, so that client is called
                // twice per event.
                callbacks.add(Pair.create(padCallback, filter));
            }
        }

        @Override
        public void unRegisterCallback(PadCallback padCallback, String filter) {
            // Iterating the CopyOnWriteArrayList walks a snapshot, so removing inside the loop is
            // allowed and clears every matching entry. A null callback removes nothing.
            for (Pair<PadCallback, String> entry : callbacks) {
                // The binders are compared rather than the callback objects, since a remote
                // client's calls can bring different proxy objects for the same callback.
                if (padCallback != null && entry.first.asBinder() == padCallback.asBinder()
                        && TextUtils.equals(entry.second, filter)) {
                    callbacks.remove(entry);
                }
            }
        }

        /**
         * command is the decimal command type of Device_Usb.execCommand. Returns 1 when it was
         * sent, 0 when not, -1 for an unknown pad or command.
         */
        @Override
        public int execCommand(int padId, String command, byte[] data) {
            final BaseDevice device = find(padId);
            if (device == null) {
                return -1;
            }
            try {
                // The command string is parsed as decimal, so "8" turns vibration on. A null or
                // non-numeric string throws NumberFormatException and returns -1, the same as an
                // unknown pad.
                return device.execCommand(Integer.parseInt(command), data) ? 1 : 0;
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        @Override
        public PadInfo[] getPadList() {
            final List<PadInfo> list = new ArrayList<PadInfo>();
            for (BaseDevice device : devices.values()) {
                list.add(new PadInfo(device.playerId, device.mac,
                        device.name != null ? device.name : device.deviceName, device.batteryLevel));
            }
            return list.toArray(new PadInfo[0]);
        }

        /**
         * True when every key is held down on the pad.
         */
        @Override
        public boolean isKeysDown(int padId, int[] keys) {
            final BaseDevice device = find(padId);
            // A null keys array gives false, but an empty array gives true, because the loop never
            // finds a key that is up.
            if (device == null || keys == null) {
                return false;
            }
            for (int key : keys) {
                // A key missing from keyStates gives null, which Boolean.TRUE.equals also treats
                // as not down.
                if (!Boolean.TRUE.equals(device.keyStates.get(key))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Renames the pads whose id is padName to ownerName (UTF-8 bytes).
         */
        @Override
        public boolean setName(String padName, byte[] ownerName) {
            boolean success = false;
            for (BaseDevice device : devices.values()) {
                // Every pad with that mac gets command 7. The result is true if any send returned
                // true, and false when no pad matches.
                if (device.mac.equals(padName)) {
                    success |= device.execCommand(7, ownerName);
                }
            }
            return success;
        }

        /**
         * Starts the firmware update of every pad that is not busy; progress arrives as state 9
         * events.
         */
        @Override
        public boolean ota(String version, byte[] newversion) {
            // The version string is only logged; the bytes sent are newversion.
            Log.d("PadService", "ota: version = " + version);
            boolean success = false;
            for (BaseDevice device : devices.values()) {
                // Busy pads are skipped, so a call made while an update runs starts nothing on
                // them.
                if (!device.busy) {
                    success |= device.execCommand(-126, newversion);
                    // The timeout is scheduled whether or not the send returned true, so every pad
                    // that was not busy gets its ClearBusyTask after 120 s.
                    device.timer.schedule(new ClearBusyTask(device), OTA_TIMEOUT);
                }
            }
            return success;
        }

        /**
         * The USB pad only vibrates on or off: any positive strength turns it on.
         */
        @Override
        public boolean setVibrate(int padId, float v1, float v2) {
            final BaseDevice device = find(padId);
            // Command 8 is on and 0 is off. (0.0, 0.3) gives 8, while (0.0, 0.0) or negative
            // strengths give 0.
            return device != null && device.execCommand(v1 > 0 || v2 > 0 ? 8 : 0, null);
        }

        // The USB pad has no command for motors, modes or lights.
        @Override
        public boolean setMotor(int motorIdx, int motorCount, int strength) {
            return false;
        }

        @Override
        public boolean setMode(String padIdentify, byte mode) {
            return false;
        }

        @Override
        public boolean setLight(int padId, byte c1, byte c2, byte c3) {
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS when the home or recents key closes
        // system dialogs. TIME_TICK arrives once a minute.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system passes a null intent, so the action is null and no
        // branch runs.
        final String action = intent != null ? intent.getAction() : null;
        Log.d("PadService", "onStartCommand: action = " + action);
        if (ACTION_CONNECTED.equals(action)) {
            final UsbDevice usbDevice = intent.getParcelableExtra("device");
            // A repeated connect broadcast for the same device name is ignored, so one USB device
            // never gets two Device_Usb instances.
            if (usbDevice != null && !devices.containsKey(usbDevice.getDeviceName())) {
                final Device_Usb device = new Device_Usb(this, dispatcher, usbDevice);
                // The id is picked before the put, so freePlayerId sees only pads already in the
                // map. onStartCommand runs on the main thread, so two connects never pick an id at
                // once.
                device.playerId = freePlayerId();
                devices.put(usbDevice.getDeviceName(), device);
                device.connect();
            }
        } else if (ACTION_DISCONNECTED.equals(action)) {
            final UsbDevice usbDevice = intent.getParcelableExtra("device");
            // remove returns null for a device name that is not in the map, so a disconnect for a
            // pad never seen does nothing.
            final Device_Usb device = usbDevice != null ? devices.remove(usbDevice.getDeviceName()) : null;
            if (device != null) {
                device.disconnect();
            }
        } else if (ACTION_SPP.equals(action)) {
            // Each time tick queries every ready pad (DeviceHandler message 9).
            for (BaseDevice device : devices.values()) {
                if (device.ready) {
                    device.handler.sendEmptyMessage(9);
                }
            }
        } else if (ACTION_SPP_OFF.equals(action)) {
            // Leaving for the home screen stops any vibration.
            for (BaseDevice device : devices.values()) {
                if (device.vibrating) {
                    device.execCommand(0, null);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(homeKeyReceiver);
        for (BaseDevice device : devices.values()) {
            device.disconnect();
        }
        devices.clear();
        super.onDestroy();
    }

    /**
     * This is a linear scan over all pads. It returns null for an unused id, which the binder
     * methods turn into -1 or false.
     */
    BaseDevice find(int padId) {
        for (BaseDevice device : devices.values()) {
            if (device.playerId == padId) {
                return device;
            }
        }
        return null;
    }

    private int freePlayerId() {
        // Returns the lowest unused id from 1: with pads 1 and 3 connected the next pad gets 2. An
        // id freed by a disconnect is reused.
        int id = 1;
        while (find(id) != null) {
            id++;
        }
        return id;
    }

    void deliver(BaseEvent event) {
        // The loop walks a snapshot of callbacks, so a dead client can be removed inside it. The
        // filter stored with each entry is not checked, so every client gets every event.
        for (Pair<PadCallback, String> entry : callbacks) {
            try {
                // Anything that is neither a key event nor a motion event is cast to
                // PadStateEvent, so only these three event types may be passed in.
                if (event instanceof PadKeyEvent) {
                    entry.first.onKeyEvent((PadKeyEvent) event);
                } else if (event instanceof PadMotionEvent) {
                    entry.first.onMotionEvent((PadMotionEvent) event);
                } else {
                    entry.first.onStateEvent((PadStateEvent) event);
                }
            } catch (RemoteException e) {
                // A client whose process died is dropped.
                callbacks.remove(entry);
            }
        }
    }
}
