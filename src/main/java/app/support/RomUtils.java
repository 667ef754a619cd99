/*
 * Static vendor checks over the build's identification strings; each returns true when any of its
 * names appears there.
 */
package app.support;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the vendor ROM from the build's manufacturer, brand and display id.
 */
public final class RomUtils {

    public static boolean isEmui() {
        return is("huawei") || is("honor");
    }

    public static boolean isMiui() {
        return is("xiaomi");
    }

    public static boolean isFlyme() {
        return is("meizu") || is("flyme");
    }

    public static boolean isSmartisan() {
        return is("smartisan");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    private static boolean is(String name) {
        // The three fields are joined and lower-cased with Locale.ROOT, so the result does not
        // depend on the device language. Matching is by substring, so a name inside a longer word
        // also counts.
        return (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.DISPLAY).toLowerCase(Locale.ROOT).contains(name);
    }
}
