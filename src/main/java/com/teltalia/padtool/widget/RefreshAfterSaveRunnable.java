package com.teltalia.padtool.widget;

/**
 * Second stage of the save callback: only refreshes the popup stack.
 */
final class RefreshAfterSaveRunnable implements Runnable {
    final SaveConfigSuccessRunnable outer;

    RefreshAfterSaveRunnable(SaveConfigSuccessRunnable saveConfigSuccessRunnable) {
        this.outer = saveConfigSuccessRunnable;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.refresh();
    }
}
