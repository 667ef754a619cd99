package com.teltalia.padtool.widget;

import android.os.Handler;
import android.os.Looper;

import com.teltalia.padtool.util.InjectUtil;

final class ShowMenuDelayedRunnable implements Runnable {
    final KeyboardView keyboard;

    ShowMenuDelayedRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        // Reloads config, then rebuilds buttons, then refreshes popups 100 ms later on the main
        // looper.
        InjectUtil.reloadConfig(this.keyboard.getContext());
        this.keyboard.reloadButtons();
        new Handler(Looper.getMainLooper()).postDelayed(new DismissMenuDelayedRunnable(this), 100);
    }
}
