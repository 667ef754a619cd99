/*
 * BleScanManager.scanAndConnect calls these in order: started, then finished. When a device was
 * found, start connect follows, and after it the connect results.
 */
package app.support;

import com.clj.fastble.data.BleDevice;

/**
 * Scan that connects the first device matching the rules.
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted();

    public abstract void onScanFinished();

    public abstract void onStartConnect();

    public abstract void onConnectFail();

    public abstract void onConnectSuccess(BleDevice bleDevice);

    public abstract void onDisConnected();
}
