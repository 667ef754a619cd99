/*
 * Checks the two pad wire formats: how packets are framed for sending, and how a state report is
 * parsed into buttons, triggers and sticks. It also checks how diff turns two successive states
 * into key and motion events. diff(null) treats every pressed button as new, while diff(previous)
 * reports releases and changed values. The helpers flatten events into strings so that whole event
 * lists compare at once.
 */
package com.obvotor.pad.server;

import android.view.KeyEvent;

import com.obvotor.pad.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static org.junit.Assert.*;

/** PadProtocol and BlePadProtocol frames, state parsing and the diff into events. */
@RunWith(RobolectricTestRunner.class)
public class PadProtocolTest {

    /**
     * Key events come first and motion events after, matching the order of the expected lists.
     */
    static List<String> events(List<PadKeyEvent> keys, List<PadMotionEvent> motions) {
        List<String> list = new ArrayList<>();
        for (PadKeyEvent e : keys) {
            list.add(e.getKeyCode() + "/" + e.getAction() + "/" + e.getValue());
        }
        for (PadMotionEvent e : motions) {
            list.add(e.getSource() + ":" + e.getOffsetX() + "," + e.getOffsetY());
        }
        return list;
    }

    /**
     * Takes index/value pairs and writes them into a zeroed array; for example, bytes(22, 5, 1)
     * sets only b[5] to 1.
     */
    static byte[] bytes(int length, int... pairs) {
        byte[] b = new byte[length];
        for (int i = 0; i < pairs.length; i += 2) {
            b[pairs[i]] = (byte) pairs[i + 1];
        }
        return b;
    }

    @Test
    public void padProtocolEncodesParsesAndDiffs() {
        PadProtocol.Packet packet = new PadProtocol.Code5Packet();
        packet.setPayload(new byte[]{1, 2, 3});
        // The frame is 78, 71 and 0x10, then 8, the total length (5 header bytes plus 3 payload
        // bytes), then code 5 and the payload.
        assertArrayEquals(new byte[]{78, 71, 0x10, 8, 5, 1, 2, 3}, packet.encode());

        // Up pressed, A at pressure 200, left trigger full, left stick hard left, the rest centred.
        PadProtocol.StatePacket first = new PadProtocol.StatePacket();
        assertTrue(first.parse(bytes(22, 5, 0x01, 7, 200, 13, 255, 15, 0, 17, 128, 19, 128, 21, 128)));
        first.diff(null);
        // Triggers report with action -1 and value byte/255, so 255 gives 1.0. A stick X byte of 0
        // gives -1.0 and 128 gives 0.0, under source 200.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_UP + "/0/1.0", KeyEvent.KEYCODE_BUTTON_A + "/0/1.0",
                KeyEvent.KEYCODE_BUTTON_L2 + "/-1/1.0", "200:-1.0,0.0"), events(first.keyEvents, first.motionEvents));

        // Up released, A pressure changes (another down), trigger at 0, right stick down.
        PadProtocol.StatePacket next = new PadProtocol.StatePacket();
        assertTrue(next.parse(bytes(22, 7, 100, 15, 0, 17, 128, 19, 128, 21, 0)));
        next.diff(first);
        // A pressure change on a held button is reported as another down. A Y byte of 0 gives
        // +1.0, here under source 201.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_UP + "/1/1.0", KeyEvent.KEYCODE_BUTTON_A + "/0/1.0",
                KeyEvent.KEYCODE_BUTTON_L2 + "/-1/0.0", "201:0.0,1.0"), events(next.keyEvents, next.motionEvents));

        // A state frame shorter than 22 bytes is rejected.
        assertFalse(new PadProtocol.StatePacket().parse(new byte[21]));
    }

    @Test
    public void blePadProtocolEncodesParsesAndDiffs() {
        BlePadProtocol.BlePacket name = new BlePadProtocol.BleCode7Packet();
        name.setPayload(new byte[]{(byte) 0xff, 'P'});
        // The frame is 0x20, then 5 (3 header bytes plus 2 payload bytes), then code 7.
        assertArrayEquals(new byte[]{0x20, 5, 7, (byte) 0xff, 'P'}, name.encode());
        // Code -126 as a byte is 0x82; with no payload the length is 3.
        assertArrayEquals(new byte[]{0x20, 3, (byte) 0x82}, new BlePadProtocol.BleNegCode126Packet().encode());

        // Start and B pressed, right trigger 51, left stick up, right stick at rest.
        BlePadProtocol.BleStatePacket first = new BlePadProtocol.BleStatePacket();
        // Set before parsing; every event carries it as its index, as checked below.
        first.setPlayerId(2);
        assertTrue(first.parse(bytes(14, 2, 1, 3, 0x10, 4, 0x08, 6, 51, 7, 128, 9, 0, 11, 128, 13, 128)));
        first.diff(null);
        // Trigger byte 51 gives 51/255 = 0.2, and the left stick's Y byte of 0 gives +1.0.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_BUTTON_START + "/0/1.0", KeyEvent.KEYCODE_BUTTON_B + "/0/1.0",
                KeyEvent.KEYCODE_BUTTON_R2 + "/-1/0.2", "200:0.0,1.0"), events(first.keyEvents, first.motionEvents));
        assertEquals(2, first.keyEvents.get(0).getIndex());

        // A BLE state frame needs 14 bytes.
        assertFalse(new BlePadProtocol.BleStatePacket().parse(new byte[13]));
    }
}
