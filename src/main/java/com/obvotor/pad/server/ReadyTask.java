/*
 * Timer task, scheduled by DeviceHandler 500 ms after setup, that marks the device ready, calls
 * onReady, then reports state codes 1 and 1 with the mac, printing any listener failure.
 */
package com.obvotor.pad.server;

import com.obvotor.pad.PadStateEvent;

import java.util.TimerTask;

final class ReadyTask extends TimerTask {
    final DeviceHandler handler;

    ReadyTask(final DeviceHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.device.ready = true;
        this.handler.device.onReady();
        final PadStateEvent event = new PadStateEvent(System.currentTimeMillis(), this.handler.device.playerId, 1, 1);
        event.setState(this.handler.device.mac);
        try {
            this.handler.device.listener.onStateEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
