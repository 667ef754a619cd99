/*
 * Handles changed-value notifications from a BLE characteristic. Each payload is logged in hex and
 * passed whole to the shared HID keyboard. It is also repacked into a 9-byte report that is sent
 * with two byte arguments of 1.
 */
package com.caltatec.bluezime;

import android.util.Log;

import app.support.BleOperateCallback;

final class BleNotifyCallback extends BleOperateCallback {
    final BluezIMESettings settings;

    BleNotifyCallback(final BluezIMESettings settings) {
        this.settings = settings;
    }

    /**
     * 通知成功
     */
    @Override
    public final void onNotifySuccess() {
        Log.i("boy", "onNotifySuccess: 打开通知操作成功 >");
    }

    /**
     * 通知失败
     */
    @Override
    public final void onNotifyFailure() {
        Log.i("boy", "onNotifyFailure: 打开通知操作失败 >");
    }

    /**
     * 设备发出通知
     */
    @Override
    public final void onCharacteristicChanged(byte[] data) {
        Log.i("boy", "onCharacteristicChanged: [ " + HexFormatter.toHexString(data, data.length) + " ]");

        try {
            Log.i("boy", "onCharacteristicChanged: mHidKeyboard = " + settings.hidKeyboard);
            // Report: byte 2 of the notification followed by its bytes 8..15
            byte[] newData = new byte[9];
            newData[0] = data[2];
            System.arraycopy(data, 8, newData, 1, 8);

            settings.hidKeyboard.processData(data);
            settings.hidKeyboard.sendReport((byte) 1, (byte) 1, newData);
        } catch (Exception e) {
            // A null hidKeyboard (no connection has created one yet) also ends here, so neither
            // processData nor sendReport runs.
            e.printStackTrace();
        }
    }
}
