/*
 * Keeps AppUtil's inject-server state in step with the server's broadcasts and has the
 * HomeActivity it was built with redraw its inject display. The start flag and the version are
 * written separately, and both broadcasts end in the same refresh.
 */
package com.teltalia.padtool.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltalia.padtool.util.AppUtil;

/**
 * Follows the inject server's broadcasts: "start_inject_server" tells that it runs,
 * "inject_version" carries its version (extra "version"), which marks it activated.
 */
final class StartServerReceiver extends BroadcastReceiver {
    final HomeActivity activity;

    StartServerReceiver(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("inject_version".equals(intent.getAction())) {
            AppUtil.injectVersion = intent.getStringExtra("version");
        } else {
            AppUtil.injectServerStarted = true;
        }
        // This runs after either field write, so each broadcast makes HomeActivity recompute its
        // inject state through checkInjectActivated.
        HomeActivity.setInjectState(this.activity, HomeActivity.checkInjectActivated());
    }
}
