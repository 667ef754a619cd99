/*
 * Deletes one key from the keyboard: its stored config, then its view on the screen, then a reset
 * of the keyboard.
 */
package com.teltalia.padtool.widget;

import com.teltalia.padtool.util.InjectUtil;

/**
 * Removes the action's stored button config, then its dragged view, then clears draggedView before
 * resetting the keyboard.
 */
final class RemoveKeyRunnable implements Runnable {
    final KeyboardView keyboard;
    final KeyboardView.KeyButton action;

    RemoveKeyRunnable(KeyboardView keyboardView, KeyboardView.KeyButton action) {
        this.keyboard = keyboardView;
        this.action = action;
    }

    @Override
    public final void run() {
        // The button is looked up from the action before any view changes.
        KeyboardView.removeButtonConfig(this.keyboard, InjectUtil.getButton(action));
        this.keyboard.removeView(this.keyboard.draggedView);
        // Cleared after removeView and before resetKeyboard, so the reset never runs while holding
        // a view that is already gone.
        keyboard.draggedView = null;
        KeyboardView.resetKeyboard(keyboard);
    }
}
