package app.support;

public class BleDeviceNullException extends BleException {
    public BleDeviceNullException() {
        super("This device is null!");
    }
}
