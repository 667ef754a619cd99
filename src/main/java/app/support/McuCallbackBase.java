/*
 * onFailure carries the cause as a BleException, readable through getDescription().
 */
package app.support;

/**
 * Result of one characteristic write, called once the write has completed.
 */
public abstract class McuCallbackBase {
    public abstract void onSuccess();

    public abstract void onFailure(BleException exception);
}
