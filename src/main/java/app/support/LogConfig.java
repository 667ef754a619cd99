/*
 * Holds process-wide logging settings, an on/off switch and a tag, which configure sets together.
 */
package app.support;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public final class LogConfig {
    public static final String lineSeparator = System.getProperty("line.separator");

    static String tag;
    static boolean tagIsEmpty = true;
    static boolean enabled = true;

    public static void configure(boolean enabled, @Nullable String tag) {
        LogConfig.enabled = enabled;
        LogConfig.tag = tag;
        // Caches whether the tag is null or empty, so readers need not test it again each time.
        LogConfig.tagIsEmpty = TextUtils.isEmpty(tag);
    }
}
