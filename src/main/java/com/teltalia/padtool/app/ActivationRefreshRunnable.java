/*
 * Stores the result of checkInjectActivated in the static injectActivated field only; no text or
 * button on screen changes.
 */
package com.teltalia.padtool.app;

/**
 * Refreshes the activation state the inject button reads.
 */
final class ActivationRefreshRunnable implements Runnable {
    final HomeActivity activity;

    ActivationRefreshRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.injectActivated = HomeActivity.checkInjectActivated();
    }
}
