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
        DevInfoActivity a = activity;
        switch (msg.what) {
            case BleUpdater.MSG_VERSION:
                a.mcuVer = (String) msg.obj;
                break;
            case BleUpdater.MSG_IMAGE_TYPE:
                // The first answer ends the reading of the pad's information: the countdown's
                // progress closes.
                if (a.imageType == null) {
                    AppUtil.dismissLoading();
                }
                // The running image is the mode a switch leaves. With version and image known,
                // the network OTA looks for a newer image of the other partition.
                a.imageType = (String) msg.obj;
                if (a.task == null && a.mcuVer != null) {
                    a.task = new OtaUpdater(a.mcuVer, a.imageType);
                    a.task.run();
                }
                break;
            case BleUpdater.MSG_LOADED:
                // A new load clears the last error, also on the OTA dialog when it is open.
                a.errorInfo = null;
                if (a.otaDialog != null) {
                    a.otaDialog.setErrorText("");
                }
                a.newVer = (String) msg.obj;
                a.startTime = System.currentTimeMillis();
                a.progress = 0;
                a.mcuState = 1;
                break;
            case BleUpdater.MSG_PROGRESS:
                a.progress = msg.arg1 * 100 / msg.arg2;
                AppUtil.showProgress(a, a.getString(R.string.otaprogress, a.progress));
                break;
            case BleUpdater.MSG_DONE:
                a.mcuState = 0;
                AppUtil.showProgress(a, a.getString(R.string.otadone,
                        (System.currentTimeMillis() - a.startTime) / 1000));
                break;
            case BleUpdater.MSG_ERROR:
                a.errorInfo = (String) msg.obj;
                a.mcuState = 0;
                AppUtil.showDialog(a, AppUtil.getResString(R.string.warmwarn),
                        a.getString(R.string.dasq1) + a.errorInfo);
                break;
        }
    }
}
