/*
 * Calls the static showDeviceScanDialog with the stored activity when run, so opening the dialog
 * can be done later.
 */
package com.teltalia.padtool.app;

/**
 * Connect by scanning: opens the scan dialog.
 */
final class ScanConnectRunnable implements Runnable {
    final HomeActivity activity;

    ScanConnectRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.showDeviceScanDialog(this.activity);
    }
}
