/*
 * Work for a worker thread. It reads the connected pad's name, builds the name-to-models table and
 * stores the chosen model in AppUtil.deviceModel. With no binding, no device or a nameless device,
 * it does nothing.
 */
package com.teltalia.padtool.app;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.teltalia.padtool.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.WorkerThread;

/**
 * Looks up the connected pad's model (read by the OTA update) in the name table of
 * fillDeviceModels; the longest name contained in the pad's name wins.
 */
final class WorkerCallback implements WorkerThread.Callback {
    final HomeActivity activity;

    WorkerCallback(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onWork(Context context) {
        BluetoothDevice device = AppUtil.bleConnection == null ? null : AppUtil.bleConnection.getConnectedDevice();
        if (device == null || device.getName() == null) {
            return;
        }
        Map<String, List<String>> models = new HashMap<>();
        HomeActivity.fillDeviceModels(models, new ArrayList<String>());
        String found = null;
        for (String name : models.keySet()) {
            // This is a substring match where the longest name wins. For a pad named "ABC Pro X",
            // the keys "ABC" and "ABC Pro" both match, and "ABC Pro" is kept.
            if (device.getName().contains(name) && (found == null || name.length() > found.length())) {
                found = name;
            }
        }
        if (found != null) {
            // The first model listed under that name is taken; with no match, deviceModel keeps
            // whatever it held before.
            AppUtil.deviceModel = models.get(found).get(0);
        }
    }
}
