/*
 * Logs each failure's description at error level under the tag BleExceptionHandler.
 */
package app.support;

import android.util.Log;

/**
 * Receives the library's failures that have no callback to go to; they are logged.
 */
public class BleExceptionHandler {
    public void handleException(BleException exception) {
        Log.e("BleExceptionHandler", exception.getDescription());
    }
}
