/*
 * Adapts BackgroundTask's finish callback to the home handler. The activated flag is ignored,
 * because HomeHandler checks the state again itself.
 */
package com.teltalia.padtool.app;

import com.teltalia.padtool.util.BackgroundTask;

/**
 * The wait for the inject server is over: HomeHandler (what 1) ends the loading state.
 */
final class BackgroundTaskCallback implements BackgroundTask.Callback {
    final HomeActivity activity;

    BackgroundTaskCallback(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onFinished(boolean activated) {
        this.activity.mHandler.sendEmptyMessage(1);
    }
}
