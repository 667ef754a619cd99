/*
 * Checks that PadCommand and PadCallback carry every argument and result across a real Binder
 * transaction. Each test wraps a stub in remote() so that asInterface returns a Proxy, then calls
 * each method through that Proxy. The stub logs a string into the shared calls list. The last
 * assertion compares the whole list, so both the values that crossed and the order of the calls
 * are checked. The callback stub serves both tests and logs into the same list.
 */
package com.obvotor.pad;

import android.os.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static org.junit.Assert.*;

/** Every PadCommand and PadCallback call goes Proxy → transaction → Stub and back. */
@RunWith(RobolectricTestRunner.class)
public class PadCommandTest {
    /**
     * Filled by the stubs in call order; each test gets a fresh instance, so the lists never mix.
     */
    final List<String> calls = new ArrayList<>();

    /** A binder without a local interface, as another process's looks: asInterface gives a Proxy. */
    static IBinder remote(final Binder stub) {
        // The wrapper has no attached interface, so queryLocalInterface finds nothing and every
        // call is written to a parcel.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the same parcels to the stub's transact, which unmarshals the call, runs
                // the method and writes the reply.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Returns true so that stub methods returning boolean can log and answer in one expression.
     */
    boolean call(String s) {
        calls.add(s);
        return true;
    }

    final PadCallback.Stub callback = new PadCallback.Stub() {
        // Fields are joined without separators, so PadKeyEvent(5, 2, 96, 0, 1f) logs as "key
        // 29601.0": index 2, key 96, action 0, value 1.0.
        public void onKeyEvent(PadKeyEvent e) { call("key " + e.getIndex() + e.getKeyCode() + e.getAction() + e.getValue()); }
        public void onMotionEvent(PadMotionEvent e) { call("motion " + e.getSource() + e.getOffsetX() + e.getOffsetY()); }
        public void onStateEvent(PadStateEvent e) { call("state " + e.getButtons() + e.getState()); }
    };

    @Test
    public void padCommandCallsRoundTrip() throws RemoteException {
        // Each stub method logs its arguments, and the asserted return values check the reply
        // parcel.
        PadCommand proxy = PadCommand.Stub.asInterface(remote(new PadCommand.Stub() {
            public int execCommand(int id, String c, byte[] d) { call("exec " + id + c + Arrays.toString(d)); return 7; }
            public PadInfo[] getPadList() { return new PadInfo[]{new PadInfo(1, "6421.59", "Pad", 80)}; }
            public boolean isKeysDown(int id, int[] keys) { return call("down " + id + Arrays.toString(keys)); }
            public boolean ota(String v, byte[] image) { return call("ota " + v + Arrays.toString(image)); }
            public void registerCallback(PadCallback c, String filter) throws RemoteException {
                call("register " + filter);
                // Calls back through the PadCallback proxy it received, so "state 9" lands in the
                // log between "register pkg" and the light call.
                c.onStateEvent(new PadStateEvent(1, 1, 9, 50));
            }
            public boolean setLight(int id, byte c1, byte c2, byte c3) { return call("light " + id + c1 + c2 + c3); }
            // Returns false, the only false reply in the test, so a false boolean is also checked
            // on its way back.
            public boolean setMode(String pad, byte mode) { return !call("mode " + pad + mode); }
            public boolean setMotor(int idx, int count, int strength) { return call("motor " + idx + count + strength); }
            public boolean setName(String pad, byte[] name) { return call("name " + pad + new String(name)); }
            public boolean setVibrate(int id, float v1, float v2) { return call("vibrate " + id + " " + v1 + " " + v2); }
            public void unRegisterCallback(PadCallback c, String filter) { call("unregister " + filter + (c != null)); }
        }));
        assertEquals("Proxy", proxy.getClass().getSimpleName());
        assertEquals(7, proxy.execCommand(2, "16", new byte[]{1}));
        // A null byte array crosses as null and logs as "exec 23null".
        assertEquals(7, proxy.execCommand(2, "3", null));
        PadInfo pad = proxy.getPadList()[0];
        assertEquals("1 6421.59 Pad 80", pad.index + " " + pad.mac + " " + pad.name + " " + pad.battery);
        assertTrue(proxy.isKeysDown(1, new int[]{96, 97}));
        assertTrue(proxy.ota("12", new byte[]{4, 5}));
        proxy.registerCallback(callback, "pkg");
        assertTrue(proxy.setLight(1, (byte) 1, (byte) 2, (byte) 3));
        assertFalse(proxy.setMode("p", (byte) 4));
        assertTrue(proxy.setMotor(1, 2, 3));
        assertTrue(proxy.setName("6421.59", "Pad".getBytes()));
        assertTrue(proxy.setVibrate(1, 0.5f, 0.25f));
        // A null callback arrives as null and logs as "unregister pkgfalse".
        proxy.unRegisterCallback(null, "pkg");
        assertEquals(Arrays.asList("exec 216[1]", "exec 23null", "down 1[96, 97]", "ota 12[4, 5]", "register pkg",
                "state 9", "light 1123", "mode p4", "motor 123", "name 6421.59Pad", "vibrate 1 0.5 0.25",
                "unregister pkgfalse"), calls);
    }

    @Test
    public void padCallbackCallsRoundTrip() throws RemoteException {
        // The same callback stub now sits behind a Proxy, so each event object is written to a
        // parcel and rebuilt on the other side.
        PadCallback proxy = PadCallback.Stub.asInterface(remote(callback));
        proxy.onKeyEvent(new PadKeyEvent(5, 2, 96, 0, 1f));
        proxy.onMotionEvent(new PadMotionEvent(5, 2, 201, -0.5f, 1f));
        PadStateEvent state = new PadStateEvent(5, 2, 1, 1);
        // Set after construction to check that the state string also crosses; it logs as "state
        // 16421.59".
        state.setState("6421.59");
        proxy.onStateEvent(state);
        assertEquals(Arrays.asList("key 29601.0", "motion 201-0.51.0", "state 16421.59"), calls);
    }
}
