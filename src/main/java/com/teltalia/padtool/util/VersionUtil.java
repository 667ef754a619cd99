/*
 * Asks the PackageManager for this app's own package, with flags 0.
 */
package com.teltalia.padtool.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionUtil {

    /**
     * The versionName of this app's package; "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest declares none.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
