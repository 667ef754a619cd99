/*
 * Writes at info level; with the tag "App" configured, the tag "Pad" is logged as "App-Pad".
 */
package app.support;

import android.util.Log;

/**
 * Logs through LogConfig: nothing is written while it is disabled, and a configured tag is put in
 * front of the caller's tag.
 */
public final class Logger {

    public static void info(String tag, String msg) {
        if (LogConfig.enabled) {
            Log.i(LogConfig.tagIsEmpty ? tag : LogConfig.tag + "-" + tag, msg);
        }
    }
}
