package com.jalnelio.keyboardsdk;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;

final class PollHandler extends Handler {
    final KeyboardService service;

    PollHandler(KeyboardService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Each message 1 calls reconnect and then queues another in 3000 ms, so the cycle repeats
        // until a connection is established.
        if (msg.what == 1 && this.service.state != BluetoothProfile.STATE_CONNECTED) {
            this.service.reconnect();
            this.service.pollHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }
}
