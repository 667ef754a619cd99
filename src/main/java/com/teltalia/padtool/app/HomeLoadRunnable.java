package com.teltalia.padtool.app;

/**
 * Refreshes the activation state the inject button reads.
 */
final class HomeLoadRunnable implements Runnable {
    final HomeActivity activity;

    HomeLoadRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.injectActivated = HomeActivity.checkInjectActivated();
    }
}
