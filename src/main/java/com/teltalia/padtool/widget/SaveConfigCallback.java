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
    public final void onEvent(int code, Object value) {
        // Only result code 2 is handled; value is a list whose first entry is the entered name.
        if (code == 2) {
            String name = (String) ((List) value).get(0);
            // The duplicate check runs before the empty check, so containsSameConfig also receives
            // null or empty input.
            if (InjectUtil.containsSameConfig(name)) {
                AppUtil.showMessageDialog(this.outer.keyboard.getContext(), "温馨提示", this.outer.keyboard.getContext().getString(R.string.ma1) + name + this.outer.keyboard.getContext().getString(R.string.ma2), new DismissInvalidCodeRunnable(this));
            } else if (name == null || name.isEmpty()) {
                AppUtil.showMessageDialog(this.outer.keyboard.getContext(), "温馨提示", this.outer.keyboard.getContext().getString(R.string.ma3), new DismissEmptyCodeRunnable(this));
            } else if (name.equals("#*#*examplecorp2015*#*#")) {
                AppUtil.showMessageDialog(this.outer.keyboard.getContext(), "温馨提示", this.outer.keyboard.getContext().getString(R.string.ma4), new DismissSecretCodeRunnable(this));
            } else {
                ConfigTestRunner ctr = new ConfigTestRunner(this.outer.keyboard.getContext());
                ctr.setKeyboardView(outer.keyboard);
                // The new record is the config name plus current millis as id, then the entered
                // name twice. The input dialog is dismissed only on this path.
                ctr.execute(InjectUtil.getConfigName() + System.currentTimeMillis() + "#Z%W#" + name + "#Z%W#" + name);
                AppUtil.dismissInputDialog(this);
            }
        }
    }
}
