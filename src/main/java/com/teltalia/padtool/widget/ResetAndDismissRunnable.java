package com.teltalia.padtool.widget;

/**
 * Resets the keyboard before closing the topmost popup.
 */
final class ResetAndDismissRunnable implements Runnable {
    final KeyboardView keyboard;

    ResetAndDismissRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        KeyboardView.resetKeyboard(this.keyboard);
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
