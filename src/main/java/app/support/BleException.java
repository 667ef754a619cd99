/*
 * Checked BLE failure whose description is its exception message.
 */
package app.support;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }

    public String getDescription() {
        return getMessage();
    }
}
