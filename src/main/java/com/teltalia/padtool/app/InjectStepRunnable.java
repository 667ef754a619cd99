/*
 * Step machine that resumes through its step field. Step 1 may run on any thread and moves the
 * field to 2 before the same instance is posted to the main thread. The storage check and the
 * start of the wait therefore always run on the main thread.
 */
package com.teltalia.padtool.app;

import android.os.Looper;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

/**
 * Activation of the inject server in steps: 1 checks the state (done when active), 2 asks for the
 * storage the key mappings are shared through, 3 waits for the server the user starts (the
 * storage permission result reruns step 3).
 */
final class InjectStepRunnable implements Runnable {
    final HomeActivity activity;
    int step;

    InjectStepRunnable(HomeActivity homeActivity, int step) {
        this.activity = homeActivity;
        this.step = step;
    }

    @Override
    public final void run() {
        if (this.step == 1) {
            boolean activated = HomeActivity.checkInjectActivated();
            HomeActivity.setInjectState(this.activity, activated);
            if (activated) {
                return;
            }
            // Advancing before the repost means the state check runs only once, even though run is
            // called twice.
            this.step = 2;
        }
        // The permission dialog and the waiting task belong on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppUtil.runOnUi(this);
            return;
        }
        // A missing permission ends this run; nothing starts until the permission result runs the
        // step again.
        if (this.step == 2 && !HomeActivity.checkStoragePermission(this.activity, this.activity.getString(R.string.storage_for_inject))) {
            return;
        }
        // The injectLoading flag means a repeated run while a wait is pending does not start a
        // second background task.
        if (!this.activity.injectLoading) {
            this.activity.injectLoading = true;
            HomeActivity.startBackgroundTask(this.activity);
        }
    }
}
