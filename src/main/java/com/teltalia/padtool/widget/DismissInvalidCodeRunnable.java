package com.teltalia.padtool.widget;

/**
 * Closes the duplicate-name notice; the input dialog beneath stays open.
 */
final class DismissInvalidCodeRunnable implements Runnable {
    final SaveConfigCallback outer;

    DismissInvalidCodeRunnable(SaveConfigCallback saveConfigCallback) {
        this.outer = saveConfigCallback;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
