/*
 * Applies a pad-service event on the UI side. Only connection-state events pass; they update the
 * shared HomeActivity.connectionState, start the model lookup on a new connection and redraw the
 * connection display. The old state must be compared before it is overwritten.
 */
package com.teltalia.padtool.app;

import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.util.AppUtil;

/**
 * Event 1 of the pad service (connection state): recorded and shown; a new connection looks up
 * the pad's model on a worker thread. Other events (5, a scanned pad) belong to the scan dialog.
 */
final class StateChangeRunnable implements Runnable {
    final HomeActivity activity;
    final int type;
    final KeyboardService.ConnectionState state;
    final Object data;

    StateChangeRunnable(HomeActivity homeActivity, int type, KeyboardService.ConnectionState connectionState, Object data) {
        this.activity = homeActivity;
        this.type = type;
        this.state = connectionState;
        this.data = data;
    }

    @Override
    public final void run() {
        // Any other type leaves the recorded state and the screen untouched.
        if (this.type != 1) {
            return;
        }
        // A pad lost is told once to the AppUtil callbacks as -1 (the device-info screen closes).
        if (this.state == KeyboardService.ConnectionState.DISCONNECTED
                && HomeActivity.connectionState != KeyboardService.ConnectionState.DISCONNECTED) {
            AppUtil.sendMessage(-1, null);
        }
        // The order matters here. The check above has to see the old value, and updateConnectionUi
        // below has to see the new one.
        HomeActivity.connectionState = this.state;
        if (this.state == KeyboardService.ConnectionState.CONNECTED) {
            HomeActivity.startWorkerThread(this.activity);
        }
        this.activity.updateConnectionUi();
    }
}
