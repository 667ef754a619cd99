/*
 * Wraps openBluetoothSettings in a Runnable, so the call can be handed around and made later.
 */
package com.teltalia.padtool.app;

/**
 * Connect through the system: opens the Bluetooth settings.
 */
final class ConnectModeRunnable implements Runnable {
    final HomeActivity activity;

    ConnectModeRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void run() {
        this.activity.openBluetoothSettings();
    }
}
