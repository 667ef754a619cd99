/*
 * Sets one padding edge of a view.
 */
package app.support;

import android.view.View;

public final class ViewInsetUtils {

    /**
     * Replaces only the bottom padding; the view is left alone when it already has that value.
     */
    public static void setBottomInset(View view, int bottom) {
        // Skipping an equal value avoids setPadding and the layout pass it requests. Left, top and
        // right are passed back unchanged.
        if (view.getPaddingBottom() != bottom) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        }
    }
}
