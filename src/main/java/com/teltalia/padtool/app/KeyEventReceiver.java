/*
 * Receiver that passes each broadcast it gets to the activity's testView.highlightKey.
 */
package com.teltalia.padtool.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each "KEY_TEST" broadcast (extras "keyCode" and "type": 0 pressed, 1 released) to the
 * drawn keyboard.
 */
final class KeyEventReceiver extends BroadcastReceiver {
    private final DeviceTestActivity activity;

    KeyEventReceiver(DeviceTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing keyCode becomes 0 and a missing type becomes 1, so an incomplete broadcast
        // counts as a release.
        activity.testView.highlightKey(intent.getIntExtra("keyCode", 0), intent.getIntExtra("type", 1));
    }
}
