package com.teltalia.padtool.widget;

/**
 * Closes the ma4 notice; the input dialog beneath stays open.
 */
final class DismissSecretCodeRunnable implements Runnable {
    final SaveConfigCallback outer;

    DismissSecretCodeRunnable(SaveConfigCallback saveConfigCallback) {
        this.outer = saveConfigCallback;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
