/*
 * Keeps an ordered stack of overlay windows, each added straight to the WindowManager taken from
 * the view's own context. show adds the window and then pushes the view, remove takes a view out
 * from anywhere in the stack, and closeTop and hideAll always close the newest first. refresh lays
 * every open view out again with its current parameters. All callers share one list through
 * Holder.INSTANCE, and that list is the only state.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The one stack of popups shown over the game, each a window of its own.
 */
public final class PopupManager {

    /**
     * Nested holder: INSTANCE is created the first time Holder itself is touched, and every caller
     * gets that same object.
     */
    public static final class Holder {
        public static final PopupManager INSTANCE = new PopupManager();
    }

    private final List<View> popups = new ArrayList<View>();

    /** Overlay window parameters: over other apps, centred, laid out in screen coordinates. */
    static WindowManager.LayoutParams overlayParams(int width, int height) {
        // TYPE_APPLICATION_OVERLAY is used from Android 8 on and TYPE_PHONE before it.
        // FLAG_NOT_TOUCH_MODAL sends touches outside the window's bounds to the windows behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    static WindowManager windowManager(View view) {
        return (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** Opens view on top of the stack, width x height px (or a LayoutParams size constant). */
    public void show(View view, int width, int height) {
        // The window is added before the list changes, so a failing addView leaves the stack as it
        // was.
        windowManager(view).addView(view, overlayParams(width, height));
        popups.add(view);
    }

    /** Closes the given popup, wherever it is in the stack. */
    public void remove(View view) {
        // Only a view found in the stack is taken off the screen, so closing an unknown or already
        // closed view does nothing. Views compare by identity.
        if (popups.remove(view)) {
            windowManager(view).removeView(view);
        }
    }

    public void closeTop() {
        if (!popups.isEmpty()) {
            // The last view added is the top of the stack.
            remove(popups.get(popups.size() - 1));
        }
    }

    /** Lays every open popup out again. */
    public void refresh() {
        for (View view : popups) {
            windowManager(view).updateViewLayout(view, view.getLayoutParams());
        }
    }

    public int getPopupCount() {
        return popups.size();
    }

    public void hideAll() {
        // Each pass removes exactly one entry, so the loop ends even if the same view was shown
        // twice.
        while (!popups.isEmpty()) {
            closeTop();
        }
    }
}
