package com.teltalia.padtool.widget;

/**
 * SettingsDialog listener bound to the keyboard; it declares no methods of its own.
 */
final class KeyboardViewListener implements SettingsDialog.Listener {
    final KeyboardView keyboard;

    KeyboardViewListener(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }
}
