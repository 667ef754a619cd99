/*
 * Timer task that clears the busy flag of the device it holds whenever the timer fires.
 */
package com.obvotor.pad.server;

import java.util.TimerTask;

final class ClearBusyTask extends TimerTask {
    final BaseDevice device;

    ClearBusyTask(final BaseDevice device) {
        super();
        this.device = device;
    }

    @Override
    public final void run() {
        this.device.busy = false;
    }
}
