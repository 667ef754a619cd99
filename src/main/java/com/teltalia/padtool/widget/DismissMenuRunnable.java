package com.teltalia.padtool.widget;

/**
 * Closes only the topmost popup held by the shared PopupManager.
 */
final class DismissMenuRunnable implements Runnable {
    final KeyboardView keyboard;

    DismissMenuRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
