/*
 * Calls the static HomeActivity.scanWindowViews, passing the same stored activity as both
 * arguments.
 */
package com.teltalia.padtool.app;

final class FeedbackViewScanRunnable implements Runnable {
    final HomeActivity activity;

    FeedbackViewScanRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.scanWindowViews(this.activity, this.activity);
    }
}
