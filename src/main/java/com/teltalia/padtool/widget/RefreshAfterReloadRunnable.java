/*
 * Second step of a config reload: when it runs, it lays every open popup out again through the
 * shared PopupManager.
 */
package com.teltalia.padtool.widget;

/**
 * Delayed stage of ReloadConfigRunnable: only refreshes the popup stack.
 */
final class RefreshAfterReloadRunnable implements Runnable {
    final ReloadConfigRunnable outer;

    RefreshAfterReloadRunnable(ReloadConfigRunnable reloadConfigRunnable) {
        this.outer = reloadConfigRunnable;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.refresh();
    }
}
