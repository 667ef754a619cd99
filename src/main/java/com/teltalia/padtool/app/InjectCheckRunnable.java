/*
 * Passes a fresh result of checkInjectActivated to setInjectState, on whichever thread runs it.
 */
package com.teltalia.padtool.app;

/**
 * Checks the activation state again some time after start.
 */
final class InjectCheckRunnable implements Runnable {
    final HomeActivity activity;

    InjectCheckRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.setInjectState(this.activity, HomeActivity.checkInjectActivated());
    }
}
