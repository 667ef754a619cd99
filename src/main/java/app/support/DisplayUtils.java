/*
 * Converts dp to pixels by the screen density.
 */
package app.support;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds: 10 dp at density 2.625 is 26.25, which gives 26.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
