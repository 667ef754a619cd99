package com.teltalia.padtool.widget;

/**
 * Holds only the KeyboardView that run resets.
 */
final class ResetKeyboardRunnable implements Runnable {
    final KeyboardView keyboard;

    ResetKeyboardRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        KeyboardView.resetKeyboard(keyboard);
    }
}
