package com.jalnelio.keyboardsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Reacts to ACTION_STATE_CHANGED broadcasts. On ON the service looks for its pad again, on OFF it
 * releases the connection; the transitional states are only logged as a number.
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
    final KeyboardService service;

    BluetoothStateReceiver(KeyboardService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Defaults to 0 if the extra is missing. That value matches neither STATE_ON nor
            // STATE_OFF, so it is only logged.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            Log.i("keypad-KeyboardService", "bluetooth state change:" + state);
            if (state == BluetoothAdapter.STATE_ON) {
                Log.i("keypad-KeyboardService", "检测到蓝牙打开，开启扫描！" + Thread.currentThread().getName());
                service.binder.scanBound();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                Log.i("keypad-KeyboardService", "检测到蓝牙已经关闭，正在释放资源！");
                service.release();
            }
        }
    }
}
