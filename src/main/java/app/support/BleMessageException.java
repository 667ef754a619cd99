/*
 * BleException subtype whose message is passed through unchanged.
 */
package app.support;

public class BleMessageException extends BleException {
    public BleMessageException(String message) {
        super(message);
    }
}
