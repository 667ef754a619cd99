/*
 * Created with the no-argument Handler constructor, so it handles messages on the Looper of the
 * thread that built it. Any what other than 1 is ignored.
 */
package com.teltalia.padtool.app;

import android.os.Handler;
import android.os.Message;

final class HomeHandler extends Handler {
    final HomeActivity activity;

    HomeHandler(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    /**
     * what 1: the wait for the inject server is over (started or timed out); the loading state is
     * cleared and the state shown is checked again.
     */
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            // The loading state is cleared before the fresh state is shown.
            HomeActivity.clearInjectLoading(this.activity);
            HomeActivity.setInjectState(this.activity, HomeActivity.checkInjectActivated());
        }
    }
}
