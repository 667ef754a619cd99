/*
 * Wraps the static openDeveloperSettings call so it can run later, passing the stored activity as
 * the context.
 */
package com.teltalia.padtool.app;

/**
 * "打开{开发者选项}": opens the developer options.
 */
final class DeveloperSettingsRunnable implements Runnable {
    final HomeActivity activity;

    DeveloperSettingsRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        HomeActivity.openDeveloperSettings(this.activity);
    }
}
