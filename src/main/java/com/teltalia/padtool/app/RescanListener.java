/*
 * Resets the shared list that the adapter and DeviceScanCallback use, then starts
 * scanDeviceWithMode2 with a fresh callback over the same list.
 */
package com.teltalia.padtool.app;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.teltalia.padtool.util.AppUtil;

import java.util.List;

/**
 * The scan dialog's scan button: empties the list (the connected pad stays first) and scans again.
 */
final class RescanListener implements View.OnClickListener {
    final HomeActivity activity;
    final List<BleDevice> devices;

    RescanListener(HomeActivity homeActivity, List<BleDevice> list) {
        this.activity = homeActivity;
        this.devices = list;
    }

    @Override
    public final void onClick(View view) {
        // The old scan is cancelled first, so its callback stops adding to the list being cleared.
        BleManager.getInstance().cancelScan();
        this.devices.clear();
        // AppUtil.bleConnection must be bound here, because it is null after the service
        // disconnects.
        BluetoothDevice connectedDevice = AppUtil.bleConnection.getConnectedDevice();
        if (connectedDevice != null) {
            // The connected pad goes in first, and DeviceScanCallback's MAC check then keeps it
            // from appearing a second time.
            this.devices.add(new BleDevice(connectedDevice, -50, null, 100L));
        }
        this.activity.bleDeviceAdapter.notifyDataSetChanged();
        AppUtil.bleConnection.scanDeviceWithMode2(new DeviceScanCallback(this.activity, this.devices));
    }
}
