package com.teltalia.padtool.inject;

import com.teltalia.padtool.util.AppUtil;

/**
 * Exits the app when run.
 */
final class ExitAppTask implements Runnable {
    final MGXHomeActivity activity;

    ExitAppTask(MGXHomeActivity mGXHomeActivity) {
        this.activity = mGXHomeActivity;
    }

    @Override
    public final void run() {
        AppUtil.exitApp();
    }
}
