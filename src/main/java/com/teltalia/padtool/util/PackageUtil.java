/*
 * Returns the package name of the given Context.
 */
package com.teltalia.padtool.util;

import android.content.Context;

public final class PackageUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
