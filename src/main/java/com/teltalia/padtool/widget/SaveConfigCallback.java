package com.teltalia.padtool.widget;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.ConfigTestRunner;
import com.teltalia.padtool.util.InjectUtil;

import java.util.List;

final class SaveConfigCallback implements AppUtil.EventListener {
    final SaveConfigRunnable outer;

    SaveConfigCallback(SaveConfigRunnable saveConfigRunnable) {
        this.outer = saveConfigRunnable;
    }

    @Override
    public final void onEvent(int i, Object obj) {
        // Only result code 2 is handled; obj is a list whose first entry is the entered name.
        if (i == 2) {
            String str = (String) ((List) obj).get(0);
            // The duplicate check runs before the empty check, so containsSameConfig also receives
            // null or empty input.
            if (InjectUtil.containsSameConfig(str)) {
                AppUtil.showMessageDialog(this.outer.keyboard.getContext(), "温馨提示", this.outer.keyboard.getContext().getString(R.string.ma1) + str + this.outer.keyboard.getContext().getString(R.string.ma2), new DismissInvalidCodeRunnable(this));
            } else if (str == null || str.isEmpty()) {
                AppUtil.showMessageDialog(this.outer.keyboard.getContext(), "温馨提示", this.outer.keyboard.getContext().getString(R.string.ma3), new DismissEmptyCodeRunnable(this));
            } else if (str.equals("#*#*examplecorp2015*#*#")) {
                AppUtil.showMessageDialog(this.outer.keyboard.getContext(), "温馨提示", this.outer.keyboard.getContext().getString(R.string.ma4), new DismissSecretCodeRunnable(this));
            } else {
                ConfigTestRunner ctr = new ConfigTestRunner(this.outer.keyboard.getContext());
                ctr.setKeyboardView(outer.keyboard);
                // The new record is the config name plus current millis as id, then the entered
                // name twice. The input dialog is dismissed only on this path.
                ctr.execute(InjectUtil.getConfigName() + System.currentTimeMillis() + "#Z%W#" + str + "#Z%W#" + str);
                AppUtil.dismissInputDialog(this);
            }
        }
    }
}
