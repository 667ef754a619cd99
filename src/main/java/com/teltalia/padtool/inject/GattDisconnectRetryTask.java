package com.teltalia.padtool.inject;

import com.teltalia.padtool.util.AppUtil;

final class GattDisconnectRetryTask implements Runnable {
    final BleEventHandler handler;

    GattDisconnectRetryTask(BleEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Same steps as GattDisconnectTask: disconnect, close, then clear the connection state.
        AppUtil.bleManager.getBleGatt().disconnect();
        AppUtil.bleManager.getBleGatt().close();
        AppUtil.bleManager.resetConnectState();
    }
}
