package com.teltalia.padtool.widget;

/**
 * Closes only the save_success notice; the list popup was already removed.
 */
final class ConfigSavedDismissRunnable implements Runnable {
    final ConfigItemClickListener outer;

    ConfigSavedDismissRunnable(ConfigItemClickListener configItemClickListener) {
        this.outer = configItemClickListener;
    }

    @Override
    public final void run() {
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
