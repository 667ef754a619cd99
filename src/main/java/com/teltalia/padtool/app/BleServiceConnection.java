/*
 * Handles binding to the keyboard service. On connect it stores the binder, cast to
 * KeyboardService.BleConnection, in the static AppUtil.bleConnection and makes the activity its
 * device callback. On disconnect it clears that field. Both paths then refresh the activity's
 * connection UI.
 */
package com.teltalia.padtool.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.util.AppUtil;

/**
 * Puts the bound KeyboardService's connection into AppUtil.bleConnection and registers the home
 * screen's callbacks with it.
 */
final class BleServiceConnection implements ServiceConnection {
    final HomeActivity activity;
    final Intent intent;

    BleServiceConnection(HomeActivity homeActivity, Intent intent) {
        this.activity = homeActivity;
        this.intent = intent;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        AppUtil.logInfo("bound " + this.intent.getAction());
        // The cast holds only when the bound service runs in this process and returns that class
        // as its binder.
        AppUtil.bleConnection = (KeyboardService.BleConnection) binder;
        AppUtil.bleConnection.setDeviceCallback(this.activity);
        this.activity.updateConnectionUi();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared so that code reading AppUtil.bleConnection sees the service as gone until it
        // binds again.
        AppUtil.bleConnection = null;
        this.activity.updateConnectionUi();
    }
}
