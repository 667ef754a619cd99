/*
 * A main-thread Handler that turns each updater event into DevInfoActivity's fields (mcuVer,
 * imageType, newVer, progress, mcuState, errorInfo) and its progress or error display. The network
 * OTA lookup starts only when the image type arrives after the version is already known, and only
 * once, since the task is kept. MSG_LOADED has to come before MSG_PROGRESS and MSG_DONE, because
 * it resets progress and stamps startTime, which those messages use.
 */
package com.teltalia.padtool.app;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.BleUpdater;

import app.support.OtaUpdater;

/**
 * Turns the firmware updater's messages (BleUpdater.MSG_*, repacked by DevInfoActivity.update)
 * into DevInfoActivity's state and its progress display.
 */
@SuppressLint("HandlerLeak")
final class UpdateHandler extends Handler {
    private final DevInfoActivity activity;

    UpdateHandler(DevInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BleUpdater.MSG_VERSION:
                // The version is only stored here; the OTA lookup below starts when the image type
                // arrives with this already set.
                activity.mcuVer = (String) msg.obj;
                break;
            case BleUpdater.MSG_IMAGE_TYPE:
                // The first answer ends the reading of the pad's information: the countdown's
                // progress closes.
                if (activity.imageType == null) {
                    AppUtil.dismissLoading();
                }
                // The running image is the mode a switch leaves. With version and image known,
                // the network OTA looks for a newer image of the other partition.
                activity.imageType = (String) msg.obj;
                if (activity.task == null && activity.mcuVer != null) {
                    activity.task = new OtaUpdater(activity.mcuVer, activity.imageType);
                    activity.task.run();
                }
                break;
            case BleUpdater.MSG_LOADED:
                // A new load clears the last error, also on the OTA dialog when it is open.
                activity.errorInfo = null;
                if (activity.otaDialog != null) {
                    activity.otaDialog.setErrorText("");
                }
                activity.newVer = (String) msg.obj;
                activity.startTime = System.currentTimeMillis();
                activity.progress = 0;
                // mcuState 1 marks an update in progress; MSG_DONE and MSG_ERROR both set it back
                // to 0.
                activity.mcuState = 1;
                break;
            case BleUpdater.MSG_PROGRESS:
                // Gives an integer percent of the work done. For example, 512 of 2048 gives
                // 512*100/2048 = 25. Multiplying before dividing keeps the result from rounding
                // down to 0 for every value below the whole.
                activity.progress = msg.arg1 * 100 / msg.arg2;
                AppUtil.showProgress(activity, activity.getString(R.string.otaprogress, activity.progress));
                break;
            case BleUpdater.MSG_DONE:
                activity.mcuState = 0;
                // Shows whole elapsed seconds since MSG_LOADED stamped startTime, so 12500 ms
                // shows as 12.
                AppUtil.showProgress(activity, activity.getString(R.string.otadone,
                        (System.currentTimeMillis() - activity.startTime) / 1000));
                break;
            case BleUpdater.MSG_ERROR:
                // The error text stays in errorInfo until the next MSG_LOADED clears it.
                activity.errorInfo = (String) msg.obj;
                activity.mcuState = 0;
                AppUtil.showDialog(activity, AppUtil.getResString(R.string.warmwarn),
                        activity.getString(R.string.dasq1) + activity.errorInfo);
                break;
        }
    }
}
