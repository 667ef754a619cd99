/*
 * Passes the Application rather than the activity to BleManager.init, so the singleton keeps a
 * context that outlives the home screen.
 */
package com.teltalia.padtool.app;

import com.clj.fastble.BleManager;

/**
 * Background init: the BLE manager gets the Application, which its scan state and the scan
 * dialog need.
 */
final class ServiceInitRunnable implements Runnable {
    final HomeActivity activity;

    ServiceInitRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        BleManager.getInstance().init(this.activity.getApplication());
    }
}
