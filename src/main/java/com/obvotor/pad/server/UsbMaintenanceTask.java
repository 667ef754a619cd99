/*
 * Runs once on a timer thread. It reads device.firmware, wraps each CHUNK-sized slice in a one-off
 * BlePacket typed -124, and writes the encodings in order through device.writeBytes. A failed
 * write reports -1, clears device.busy and stops; otherwise busy is left as it was.
 */
package com.obvotor.pad.server;

import android.util.Log;

import com.obvotor.pad.PadStateEvent;

import java.util.Arrays;
import java.util.TimerTask;

/**
 * Firmware step after the device accepted -125: sends the image announced by sendFirmware in -124
 * frames of CHUNK bytes, reporting progress as state 9 events (0-99). The device then answers
 * -123, which restarts it and reports 100.
 */
final class UsbMaintenanceTask extends TimerTask {
    static final int P_Code_Neg_124 = -124;
    /** Payload bytes per frame; with the 3-byte header a frame stays within a 32-byte report. */
    static final int CHUNK = 16;

    final Device_Usb device;

    UsbMaintenanceTask(final Device_Usb device) {
        super();
        this.device = device;
    }

    @Override
    public final void run() {
        final byte[] image = device.firmware;
        // Starting at -1 makes sure the first slice's 0 is reported, since no real percent equals
        // it.
        int reported = -1;
        for (int offset = 0; offset < image.length; offset += CHUNK) {
            final BlePadProtocol.BlePacket packet = new BlePadProtocol.BlePacket() {
                @Override
                public int getType() {
                    return P_Code_Neg_124;
                }
            };
            // The last slice may be short: a 40-byte image goes out as 16, 16 and 8 bytes.
            packet.setPayload(Arrays.copyOfRange(image, offset, Math.min(offset + CHUNK, image.length)));
            if (!device.writeBytes(packet.encode())) {
                Log.e("Device_Usb", "firmware write failed at " + offset);
                report(-1);
                device.busy = false;
                return;
            }
            // The percent counts the bytes sent before this slice, so a 40-byte image reports 0,
            // 40 and 80. An empty image sends and reports nothing.
            final int percent = offset * 100 / image.length;
            if (percent != reported) {
                reported = percent;
                report(percent);
            }
        }
    }

    private void report(int value) {
        final PadStateEvent event = new PadStateEvent(System.currentTimeMillis(), device.getId(), 9, value);
        try {
            // Any exception from the listener is caught and printed, so a failing report never
            // stops the transfer.
            device.listener.onStateEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
