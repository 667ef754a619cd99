package com.teltalia.padtool.widget;

/**
 * Dialog callback for CheckConfigRunnable's notice; closes only the topmost popup.
 */
final class DismissOfficialWarningRunnable implements Runnable {
    final CheckConfigRunnable outer;

    DismissOfficialWarningRunnable(CheckConfigRunnable checkConfigRunnable) {
        this.outer = checkConfigRunnable;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
