package app.support;

/**
 * Result of a connect made through com.clj.fastble.a.
 */
public abstract class BleGattCallback {
    /**
     * The connect failed (no device, or the link dropped before it was set up).
     */
    public abstract void b();

    /**
     * Connected and services discovered; the connection is in the pool. Runs on the main thread.
     */
    public abstract void notifyResult();

    /**
     * An established connection dropped.
     */
    public abstract void onDisConnected();
}
