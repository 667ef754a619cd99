package app.support;

/**
 * Result of a connect made through com.clj.fastble.BleManager.
 */
public abstract class BleGattCallback {
    /**
     * The connect failed (no device, or the link dropped before it was set up).
     */
    public abstract void onConnectFail();

    /**
     * Connected and services discovered; the connection is in the pool. Runs on the main thread.
     */
    public abstract void onConnectSuccess();

    /**
     * An established connection dropped.
     */
    public abstract void onDisConnected();
}
