/*
 * Holds one eagerly created instance. dismiss and hideAll both close every popup through
 * PopupManager's shared holder.
 */
package com.teltalia.padtool.widget;

/**
 * The floating widgets over the game, as the home screen sees them: all of them are popups of
 * PopupManager.
 */
public final class FloatingWidgetManager {
    private static final FloatingWidgetManager INSTANCE = new FloatingWidgetManager();

    public static FloatingWidgetManager getInstance() {
        return INSTANCE;
    }

    /** Another app is in front: every popup is closed. */
    public void dismiss() {
        hideAll();
    }

    public void hideAll() {
        PopupManager.Holder.INSTANCE.hideAll();
    }
}
