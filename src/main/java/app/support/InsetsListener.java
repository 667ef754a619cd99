/*
 * Forwards window-inset dispatch to the listener that a WindowInsetsHandler holds weakly, and
 * consumes the system window insets when that listener's a(insets) returns true.
 */
package app.support;

import android.os.Build;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

final class InsetsListener implements OnApplyWindowInsetsListener {
    final WindowInsetsHandler insetsHandler;

    InsetsListener(final WindowInsetsHandler handler) {
        this.insetsHandler = handler;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View whichView, final WindowInsetsCompat insets) {
        // Below Lollipop, or once the weakly held listener is gone, the insets pass on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && insetsHandler.listenerRef.get() != null
                && insetsHandler.listenerRef.get().a(insets)) {
            return insets.consumeSystemWindowInsets();
        }
        return insets;
    }
}
