/*
 * BleServiceOperator and GattHost call these; onCharacteristicChanged receives each notified
 * value.
 */
package app.support;

/**
 * Notify operation on a pooled connection.
 */
public abstract class BleOperateCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure();

    public abstract void onCharacteristicChanged(byte[] data);
}
