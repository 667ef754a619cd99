/*
 * A pgyer update-check listener. A found update becomes a choice dialog whose answer goes to
 * UpdateDownloadListener with the AppBean; no update becomes a toast. Both go through the task's
 * controller and activity.
 */
package com.teltalia.padtool.inject;

import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.teltalia.padtool.R;

/**
 * Offers a found update for download (choice 1) or tells that there is none.
 */
final class UpdateCheckListener implements UpdateManagerListener {
    final UpdateCheckTask task;

    UpdateCheckListener(UpdateCheckTask task, InjectController.QueryDialog queryDialog) {
        this.task = task;
    }

    @Override
    public void onUpdateAvailable(AppBean appBean) {
        task.controller.showChoiceDialog(task.activity, task.activity.getString(R.string.mgx_update_found),
                task.activity.getResources().getStringArray(R.array.mgx_update_choices), new UpdateDownloadListener(this, appBean));
    }

    @Override
    public void onNoUpdateAvailable() {
        // The toast is posted to the activity's UI thread by showToast.
        task.controller.showToast(task.activity, task.activity.getString(R.string.mgx_no_update));
    }
}
