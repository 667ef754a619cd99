/*
 * Timer task that acquires the device's wake lock with a 10 s timeout, after which the lock
 * releases itself.
 */
package com.obvotor.pad.server;

import java.util.TimerTask;

final class WakeLockTask extends TimerTask {
    final BaseDevice device;

    WakeLockTask(final BaseDevice device) {
        super();
        this.device = device;
    }

    @Override
    public final void run() {
        this.device.wakeLock.acquire(10000L);
    }
}
