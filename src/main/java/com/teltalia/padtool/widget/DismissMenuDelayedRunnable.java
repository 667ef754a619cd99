package com.teltalia.padtool.widget;

/**
 * Delayed stage of ShowMenuDelayedRunnable: only refreshes the popup stack.
 */
final class DismissMenuDelayedRunnable implements Runnable {
    final ShowMenuDelayedRunnable outer;

    DismissMenuDelayedRunnable(ShowMenuDelayedRunnable showMenuDelayedRunnable) {
        this.outer = showMenuDelayedRunnable;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.refresh();
    }
}
