/*
 * Runnable that starts the stored intent from the home activity, then finishes whichever activity
 * AppUtil reports as current.
 */
package com.teltalia.padtool.inject;

import android.content.Intent;

import com.teltalia.padtool.util.AppUtil;

final class StartActivityTask implements Runnable {
    final MGXHomeActivity activity;
    final Intent intent;

    StartActivityTask(MGXHomeActivity mGXHomeActivity, Intent intent) {
        this.activity = mGXHomeActivity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.activity.startActivity(this.intent);
        // The current activity is looked up when the task runs, so it need not be the home
        // activity that started the intent.
        AppUtil.getCurrentActivity().finish();
    }
}
