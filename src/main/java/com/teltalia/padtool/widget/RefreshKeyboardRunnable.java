package com.teltalia.padtool.widget;

/**
 * Same body as ResetKeyboardRunnable: run only resets the keyboard.
 */
final class RefreshKeyboardRunnable implements Runnable {
    final KeyboardView keyboard;

    RefreshKeyboardRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        KeyboardView.resetKeyboard(keyboard);
    }
}
