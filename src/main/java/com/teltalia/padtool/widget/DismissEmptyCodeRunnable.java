package com.teltalia.padtool.widget;

/**
 * Closes the empty-name notice; the input dialog beneath stays open.
 */
final class DismissEmptyCodeRunnable implements Runnable {
    final SaveConfigCallback outer;

    DismissEmptyCodeRunnable(SaveConfigCallback saveConfigCallback) {
        this.outer = saveConfigCallback;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
