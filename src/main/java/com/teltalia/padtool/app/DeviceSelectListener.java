/*
 * Item click handler for the scan dialog. The position indexes the same list the adapter shows.
 */
package com.teltalia.padtool.app;

import android.view.View;
import android.widget.AdapterView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.teltalia.padtool.util.AppUtil;

import java.util.List;

/**
 * A pick in the scan dialog ends the scan and connects that pad.
 */
final class DeviceSelectListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;
    final List<BleDevice> devices;

    DeviceSelectListener(HomeActivity homeActivity, List<BleDevice> list) {
        this.activity = homeActivity;
        this.devices = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Cancelling first stops scan results from changing the list while the connection starts.
        BleManager.getInstance().cancelScan();
        // AppUtil.bleConnection must be bound here, because it is null after the service
        // disconnects.
        AppUtil.bleConnection.connect(this.devices.get(position));
    }
}
