/*
 * Holds the home activity and, when run, calls its runInjectStep with step 1 on whichever thread
 * runs it.
 */
package com.teltalia.padtool.app;

/**
 * "尝试再次激活": runs the activation again from its first step.
 */
final class ActivateAgainRunnable implements Runnable {
    final HomeActivity activity;

    ActivateAgainRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        this.activity.runInjectStep(1);
    }
}
