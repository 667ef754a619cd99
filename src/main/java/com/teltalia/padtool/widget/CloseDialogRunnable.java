package com.teltalia.padtool.widget;

/**
 * Same as DismissMenuRunnable: closes only the topmost popup.
 */
final class CloseDialogRunnable implements Runnable {
    final KeyboardView keyboard;

    CloseDialogRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
