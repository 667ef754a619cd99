package com.teltalia.padtool.widget;

final class ConfigOverwriteWarningRunnable implements Runnable {
    final ConfigItemClickListener outer;

    ConfigOverwriteWarningRunnable(ConfigItemClickListener configItemClickListener) {
        this.outer = configItemClickListener;
    }

    @Override
    public final void run() {
        // Two closes: the msg_a5 notice, then the config list still open beneath it.
        PopupManager.Holder.INSTANCE.closeTop();
        PopupManager.Holder.INSTANCE.closeTop();
    }
}
