/*
 * Runnable that disconnects and closes the GATT connection held by the shared AppUtil BLE
 * connection, then resets its connect state. The gatt is fetched when the task runs, not when it
 * is built.
 */
package com.teltalia.padtool.inject;

import com.teltalia.padtool.util.AppUtil;

final class GattDisconnectRetryTask implements Runnable {
    final BleEventHandler handler;

    GattDisconnectRetryTask(BleEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        AppUtil.bleConnection.getBleGatt().disconnect();
        AppUtil.bleConnection.getBleGatt().close();
        AppUtil.bleConnection.resetConnectState();
    }
}
