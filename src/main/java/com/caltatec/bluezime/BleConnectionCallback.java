/*
 * Receives BLE scan and connection events and logs each one. On a successful connection it stores
 * the device in the shared settings. If no keyboard exists yet, it also builds a HidKeyboard from
 * the device's MAC and starts the HID session. On disconnect only the stored device is cleared.
 */
package com.caltatec.bluezime;

import android.util.Log;

import com.clj.fastble.data.BleDevice;

import app.support.BleScanCallback;

final class BleConnectionCallback extends BleScanCallback {
    final BluezIMESettings settings;

    BleConnectionCallback(final BluezIMESettings settings) {
        this.settings = settings;
    }

    /**
     * 开始扫描
     */
    @Override
    public final void onScanStarted() {
        Log.i("boy", "onScanStarted: 开始扫描 >");
    }

    /**
     * 扫描结束
     */
    @Override
    public final void onScanFinished() {
        Log.i("boy", "onScanFinished: 扫描结束 >");
    }

    /**
     * 开始连接
     */
    @Override
    public final void onStartConnect() {
        Log.i("boy", "onStartConnect: 开始连接 >");
    }

    /**
     * 连接失败
     */
    @Override
    public final void onConnectFail() {
        Log.i("boy", "onConnectFail: 连接失败 >");
    }

    /**
     * 连接成功
     */
    @Override
    public final void onConnectSuccess(BleDevice bleDevice) {
        Log.i("boy", "onConnectSuccess: 连接成功 >");

        // The device is stored before the keyboard is built, because the HidKeyboard constructor
        // reads the MAC through settings.bleDevice.
        settings.bleDevice = bleDevice;

        // Only the first successful connection creates a keyboard; hidKeyboard is not cleared on
        // disconnect, so later reconnects keep the existing one.
        if (null == settings.hidKeyboard) {
            try {
                settings.hidKeyboard = new HidKeyboard(settings.bleDevice.getMac(), "session1", settings, false);
                BluezIMESettings.startHidSession(settings);
            } catch (Exception e) {
                // If the constructor throws, hidKeyboard stays null; if only startHidSession
                // throws, the keyboard remains set.
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接中断
     */
    @Override
    public final void onDisConnected() {
        Log.i("boy", "onDisConnected: 连接中断 >");

        settings.bleDevice = null;
    }
}
