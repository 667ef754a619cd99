package com.teltalia.padtool.inject;

import android.os.Handler;
import android.os.Looper;

/**
 * Disconnects the current gatt; retryDisconnect repeats the same steps after a delay.
 */
final class BleEventHandler extends Handler {
    BleEventHandler() {
        super(Looper.getMainLooper());
    }

    void disconnect() {
        post(new GattDisconnectTask(this));
    }

    void retryDisconnect(int delayMs) {
        postDelayed(new GattDisconnectRetryTask(this), delayMs);
    }
}
