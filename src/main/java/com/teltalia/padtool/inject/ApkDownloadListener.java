/*
 * Connects a pgyer download to the UI. Each progress percent feeds the shared QueryDialog, which
 * shows itself on the first report. Either ending closes the dialog and posts a toast through the
 * task's controller on the task's activity.
 */
package com.teltalia.padtool.inject;

import com.pgyersdk.update.DownloadFileListener;
import com.teltalia.padtool.R;

import java.io.File;

/**
 * Shows the download progress in the query dialog and toasts the outcome.
 */
final class ApkDownloadListener implements DownloadFileListener {
    final UpdateCheckTask task;
    final InjectController.QueryDialog queryDialog;

    ApkDownloadListener(UpdateCheckTask task, InjectController.QueryDialog queryDialog) {
        this.task = task;
        this.queryDialog = queryDialog;
    }

    @Override
    public void onProgress(int percent) {
        queryDialog.setProgress(percent);
    }

    @Override
    public void onDownloaded(File file) {
        queryDialog.dismiss();
        // The toast ends with the saved file's path, appended after the done message.
        task.controller.showToast(task.activity, task.activity.getString(R.string.mgx_download_done) + file.getPath());
    }

    @Override
    public void onFailed() {
        queryDialog.dismiss();
        task.controller.showToast(task.activity, task.activity.getString(R.string.mgx_download_failed));
    }
}
