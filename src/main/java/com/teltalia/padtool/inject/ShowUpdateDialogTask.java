/*
 * Runnable that, when run, asks the inject controller to show its update dialog over the given
 * activity.
 */
package com.teltalia.padtool.inject;

import android.app.Activity;

final class ShowUpdateDialogTask implements Runnable {
    final InjectController controller;
    final Activity activity;

    ShowUpdateDialogTask(InjectController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.controller.showUpdateDialog(this.activity);
    }
}
