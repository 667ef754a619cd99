/*
 * Dismisses AppUtil's loading display before calling onResourcesLoaded, so the start-up work runs
 * with the message already gone.
 */
package com.teltalia.padtool.app;

import com.teltalia.padtool.util.AppUtil;

final class LoadFinishedRunnable implements Runnable {
    final HomeActivity activity;

    LoadFinishedRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    /**
     * Ends the loading message and runs the start-up work.
     */
    @Override
    public final void run() {
        AppUtil.dismissLoading();
        HomeActivity.onResourcesLoaded(this.activity);
    }
}
