/*
 * Runs device setup and queries on the given looper's thread. Message 1 sends commands 6, 36 and
 * 19 through execCommand, each after a 300 ms sleep and with any failure ignored. It then records
 * startTime and schedules a ReadyTask on the device timer 500 ms later. Message 9 sleeps 5 ms and
 * then calls sendQuery, and other messages are ignored. The sleeps block the looper thread, so
 * later messages wait behind them.
 */
package com.obvotor.pad.server;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;


final class DeviceHandler extends Handler {
    final BaseDevice device;

    DeviceHandler(final BaseDevice device, final Looper looper) {
        super(looper);
        this.device = device;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    Thread.sleep(300);
                    device.execCommand(6, null);
                } catch (Exception ignored) {
                }

                try {
                    Thread.sleep(300);
                    device.execCommand(36, null);
                } catch (Exception ignored) {
                }

                try {
                    Thread.sleep(300);
                    device.execCommand(19, null);
                } catch (Exception ignored) {
                }
                device.startTime = System.currentTimeMillis();
                device.timer.schedule(new ReadyTask(this), 500);
                break;
            case 9:
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                device.sendQuery();
                break;
            default:
                break;
        }
    }
}
