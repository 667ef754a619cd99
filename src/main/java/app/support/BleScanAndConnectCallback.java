package app.support;

/**
 * Scan-and-connect callback of com.clj.fastble.BleManager; it runs the same way as BleScanCallback.
 */
public abstract class BleScanAndConnectCallback extends BleScanCallback {
}
