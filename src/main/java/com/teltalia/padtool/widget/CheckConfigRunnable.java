package com.teltalia.padtool.widget;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.ConfigTestRunner;
import com.teltalia.padtool.util.InjectUtil;

final class CheckConfigRunnable implements Runnable {
    final KeyboardView keyboard;

    CheckConfigRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        String defaultConfig = InjectUtil.getDefaultConfig();
        // Field 1 of the '#Z%W#'-separated default record is its display name; the -1 limit keeps
        // trailing empty fields.
        String cfgName = defaultConfig != null ? defaultConfig.split("#Z%W#", -1)[1] : "";
        // Only a default whose name ends with [官方] gets the message dialog; any other default, or
        // none, is tested.
        if (defaultConfig == null || !cfgName.endsWith("[官方]")) {
            if (defaultConfig == null) {
                // Without a default, the record is the config name plus current millis as id, then
                // name_1 twice, joined by '#Z%W#'.
                String configStr = new StringBuilder().append(InjectUtil.getConfigName()).append(System.currentTimeMillis()).append("#Z%W#").append(InjectUtil.getConfigName()).append("_1#Z%W#").append(InjectUtil.getConfigName()).append("_1").toString();
                ConfigTestRunner ctr = new ConfigTestRunner(this.keyboard.getContext());
                ctr.setKeyboardView(keyboard);
                ctr.execute(configStr);
                return;
            }
            ConfigTestRunner ctr = new ConfigTestRunner(this.keyboard.getContext());
            ctr.setKeyboardView(keyboard);
            ctr.execute(defaultConfig);
            return;
        }
        AppUtil.showMessageDialog(this.keyboard.getContext(), "温馨提示", this.keyboard.getContext().getString(R.string.newconfig_please), new DismissOfficialWarningRunnable(this));
    }
}
