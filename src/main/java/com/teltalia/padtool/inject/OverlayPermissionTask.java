/*
 * Runnable that opens the system screen where the user can grant this app the overlay permission.
 * It uses the MANAGE_OVERLAY_PERMISSION action with this package's URI.
 */
package com.teltalia.padtool.inject;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

final class OverlayPermissionTask implements Runnable {
    final InjectController controller;
    final Activity activity;

    OverlayPermissionTask(InjectController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The result returns to the activity's onActivityResult with request code 789.
        this.activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.activity.getPackageName())), 789);
    }
}
