/*
 * Waits for the device's reply to an interval write sent by IntervalWriteClickListener and stores
 * the settings only once it arrives. It is registered as a notify listener just before the write;
 * the interval is fixed at construction, while the lose-type flag is read from the shared array
 * when the reply comes.
 */
package com.teltalia.padtool.widget;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.util.AppUtil;

final class IntervalResultCallback implements KeyboardService.NotifyListener {
    final IntervalWriteClickListener clickListener;
    
    final int interval;

    /**
     * 构造器
     */
    IntervalResultCallback(IntervalWriteClickListener clickListener, int interval) {
        this.clickListener = clickListener;
        this.interval = interval;
    }

    @Override
    public void onNotify(int code, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (code) {
            case 3:
                final byte[] data = characteristic.getValue();
                // Only code-3 notifications whose byte [2] is 0x12, the command byte of the write,
                // and that have at least six bytes count as the reply.
                if (data[2] != 0x12) {
                    break;
                }
                if (data.length < 6) {
                    break;
                }
                AppUtil.putValue(clickListener.tabBar.context, "ini", "bt_interval", interval);
                AppUtil.putValue(clickListener.tabBar.context, "ini", "bt_losetype", clickListener.loseType[0]);
                AppUtil.showToast(clickListener.tabBar.context, "蓝牙interval设置成功！");
                // Unregistered after a matching reply, or by a new or failed write.
                AppUtil.bleConnection.removeNotify(this);
                break;
        }
    }
}
