/*
 * Click listener that finishes the DeviceTestActivity it holds, so the view it is set on closes
 * the key test screen.
 */
package com.teltalia.padtool.app;

import android.view.View;

final class DeviceTestCloseListener implements View.OnClickListener {
    private final DeviceTestActivity activity;

    DeviceTestCloseListener(DeviceTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
