package com.teltalia.padtool.app;

import com.clj.fastble.a;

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
        a.a().a(this.activity.getApplication());
    }
}
