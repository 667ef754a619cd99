/*
 * Choice callback for the update prompt. Choice 1 starts downloading the APK from the URL in the
 * update's AppBean, and any other choice does nothing.
 */
package com.teltalia.padtool.inject;

import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.javabean.AppBean;

final class UpdateDownloadListener implements InjectController.ChoiceCallback {
    final AppBean appBean;
    final UpdateCheckListener listener;

    UpdateDownloadListener(UpdateCheckListener listener, AppBean appBean) {
        this.listener = listener;
        this.appBean = appBean;
    }

    @Override
    public final void onChoice(int choice) {
        if (choice == 1) {
            PgyUpdateManager.downLoadApk(this.appBean.getDownloadURL());
        }
    }
}
