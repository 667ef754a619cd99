/*
 * Runnable that, when run, opens the system prompt for the activity's storage permission set; the
 * answer comes back to the activity's own result handler.
 */
package com.teltalia.padtool.app;

import android.support.v4.app.ActivityCompat;

/**
 * Agree action of the storage dialog: asks for the permission; the result (10087) reruns inject
 * step 3.
 */
final class StoragePermissionRunnable implements Runnable {
    final HomeActivity activity;

    StoragePermissionRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        ActivityCompat.requestPermissions(this.activity, HomeActivity.PERMISSION_STORAGE, 10087);
    }
}
