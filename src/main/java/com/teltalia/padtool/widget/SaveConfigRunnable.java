package com.teltalia.padtool.widget;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import java.util.LinkedHashMap;

final class SaveConfigRunnable implements Runnable {
    final KeyboardView keyboard;

    SaveConfigRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        // The suggested name is the config name plus the first five characters of a hash of
        // current millis. The hash must be at least five characters long, or substring throws.
        String uid = AppUtil.hash(System.currentTimeMillis() + "");
        LinkedHashMap tips = new LinkedHashMap();
        tips.put(keyboard.getContext().getString(R.string.config_name), InjectUtil.getConfigName() + "_" + uid.substring(0, 5));
        AppUtil.showInputDialog(this.keyboard.getContext(), this.keyboard.getContext().getString(R.string.save_config_str), tips, new SaveConfigSuccessRunnable(this), new SaveConfigCallback(this));
    }
}
