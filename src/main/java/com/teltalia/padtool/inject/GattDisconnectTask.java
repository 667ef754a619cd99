/*
 * Disconnects and closes the GATT connection held by the shared AppUtil BLE connection when run,
 * then resets that connection's state.
 */
package com.teltalia.padtool.inject;

import com.teltalia.padtool.util.AppUtil;

final class GattDisconnectTask implements Runnable {
    final BleEventHandler handler;

    GattDisconnectTask(BleEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        AppUtil.bleConnection.getBleGatt().disconnect();
        AppUtil.bleConnection.getBleGatt().close();
        AppUtil.bleConnection.resetConnectState();
    }
}
