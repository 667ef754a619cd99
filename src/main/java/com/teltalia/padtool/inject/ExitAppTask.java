/*
 * Runnable posted by the back button; running it finishes the current activity and kills the
 * process through AppUtil.exitApp.
 */
package com.teltalia.padtool.inject;

import com.teltalia.padtool.util.AppUtil;

/**
 * Exits the app when run.
 */
final class ExitAppTask implements Runnable {
    final MGXHomeActivity activity;

    ExitAppTask(MGXHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtil.exitApp();
    }
}
