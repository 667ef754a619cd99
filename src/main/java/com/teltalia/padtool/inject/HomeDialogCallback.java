/*
 * Handles the home dialog's answer. Choice 0 starts the inject controller's setup flow for this
 * activity, and any other choice exits the app.
 */
package com.teltalia.padtool.inject;

import com.teltalia.padtool.util.AppUtil;

final class HomeDialogCallback implements InjectController.ChoiceCallback {
    final MGXHomeActivity activity;

    HomeDialogCallback(MGXHomeActivity mGXHomeActivity) {
        this.activity = mGXHomeActivity;
    }

    @Override
    public final void onChoice(int choice) {
        if (choice == 0) {
            this.activity.injectController.startSetup(this.activity);
        } else {
            AppUtil.exitApp();
        }
    }
}
