/*
 * Starts an update check. It creates the controller's query dialog, shows a toast, then registers
 * a PgyUpdateManager builder whose check and download listeners both receive that dialog.
 */
package com.teltalia.padtool.inject;

import android.app.Activity;

import com.pgyersdk.update.PgyUpdateManager;

final class UpdateCheckTask implements Runnable {
    final InjectController controller;
    final Activity activity;

    UpdateCheckTask(InjectController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void run() {
        InjectController.QueryDialog queryDialog = this.controller.new QueryDialog(this.activity);
        this.controller.showToast(this.activity, "正在查询");
        // The update is forced and the user cannot retry. Previously downloaded APKs are kept.
        new PgyUpdateManager.Builder().setForced(true).setUserCanRetry(false).setDeleteHistroyApk(false).setUpdateManagerListener(new UpdateCheckListener(this, queryDialog)).setDownloadFileListener(new ApkDownloadListener(this, queryDialog)).register();
    }
}
