/*
 * Passes each foreground-package broadcast on to HomeActivity.onTopAppChanged, together with the
 * activity the receiver was built for.
 */
package com.teltalia.padtool.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltalia.padtool.util.TopAppMonitor;

/**
 * Receives the foreground package that TopAppMonitor broadcasts.
 */
final class TopAppReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    TopAppReceiver(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // When the extra is missing, getStringExtra gives null, and that null is passed on
        // unchanged.
        HomeActivity.onTopAppChanged(this.activity, intent.getStringExtra(TopAppMonitor.EXTRA_PACKAGE));
    }
}
