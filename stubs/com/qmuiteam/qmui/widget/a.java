/*
 * Stand-in for QMUI's window-inset view interface (com.qmuiteam.qmui.widget.a), which no registry
 * serves under this name. Written from its callers in app.support.WindowInsetsHandler and
 * InsetsListener: a view that applies system window insets itself.
 */
package com.qmuiteam.qmui.widget;

import android.graphics.Rect;
import android.support.v4.view.WindowInsetsCompat;

public interface a {

    /**
     * Applies the insets given as a rect (before Lollipop); true when they were used.
     */
    boolean a(Rect insets);

    /**
     * Applies the window insets (Lollipop and later); true when they were consumed.
     */
    boolean a(WindowInsetsCompat insets);
}
