/*
 * Reloads the stored config for the keyboard's context, rebuilds the keyboard's buttons and then
 * schedules a popup refresh.
 */
package com.teltalia.padtool.widget;

import android.os.Handler;
import android.os.Looper;

import com.teltalia.padtool.util.InjectUtil;

final class ReloadConfigRunnable implements Runnable {
    final KeyboardView keyboard;

    ReloadConfigRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        // Reloads config, then rebuilds buttons, then refreshes popups 100 ms later on the main
        // looper.
        InjectUtil.reloadConfig(this.keyboard.getContext());
        this.keyboard.reloadButtons();
        // The refresh is posted to the main looper whatever thread runs this, so the window layout
        // update happens on the UI thread, about 100 ms after the buttons were rebuilt.
        new Handler(Looper.getMainLooper()).postDelayed(new RefreshAfterReloadRunnable(this), 100);
    }
}
