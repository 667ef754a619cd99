package com.teltalia.padtool.widget;

import com.teltalia.padtool.util.AppUtil;

final class SaveConfigSuccessRunnable implements Runnable {
    final SaveConfigRunnable outer;

    SaveConfigSuccessRunnable(SaveConfigRunnable saveConfigRunnable) {
        this.outer = saveConfigRunnable;
    }

    @Override
    public final void run() {
        // Refreshes popups 100 ms later through RefreshAfterSaveRunnable, not inside this
        // callback.
        AppUtil.runDelayed(new RefreshAfterSaveRunnable(this), 100);
    }
}
