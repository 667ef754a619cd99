/*
 * Applies one activation result to the home screen. It stores the flag in the static
 * injectActivated, sets the state text, its color and the start button's label, and reads the
 * overlay permission again. It changes views, so it must run on the UI thread.
 */
package com.teltalia.padtool.app;

import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import com.teltalia.padtool.R;

/**
 * Shows the inject state (and the overlay permission the floating keyboard needs) on the home
 * screen.
 */
final class InjectStateRunnable implements Runnable {
    final HomeActivity activity;
    final boolean activated;

    InjectStateRunnable(HomeActivity homeActivity, boolean activated) {
        this.activity = homeActivity;
        this.activated = activated;
    }

    @Override
    public final void run() {
        HomeActivity.injectActivated = this.activated;
        this.activity.injectServerStateTxt.setText(this.activated ? R.string.inject_activated : R.string.inject_not_activated);
        this.activity.injectServerStateTxt.setTextColor(this.activated ? Color.BLACK : Color.GRAY);
        this.activity.startInjectServerBtn.setText(this.activated ? R.string.inject_version_title : R.string.start_inject);
        // Before API 23 the overlay permission is granted at install. canDrawOverlays exists only
        // from API 23, so it is not called below that.
        boolean overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this.activity);
        this.activity.floatWindowPermissionTxt.setText(overlay ? R.string.float_permission_on : R.string.float_permission_off);
    }
}
