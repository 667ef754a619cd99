/*
 * Starts a test run of one config entry: it makes the entry the stored default, reloads and
 * refreshes, then shows a full-screen popup with an InjectTestView under a top bar of use and
 * leave buttons and a status label, and enables key configs. The run ends one of three ways: the
 * use button closes the panel and keeps the tested entry, while the leave button and event code 4
 * restore the default captured before the switch and disable key configs.
 */
package com.teltalia.padtool.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

final class ShowTestPanelTask implements Runnable {
    final ConfigManagerClickListener listener;

    /** 需要测试的配置的索引 */
    final int position;

    /** The event-4 listener of this test; the use and leave buttons remove it. */
    TestEndCallback testEnd;

    /**
     * 构造器
     */
    ShowTestPanelTask(ConfigManagerClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // 保存当前使用的配置
        String defaultConfig = InjectUtil.getDefaultConfig();

        // 更新默认配置
        String[] configHashArray = listener.configs.get(position).extra.split("#Z%W#", -1);
        // Only fields [1] and [2] are carried over and the key field becomes "default", e.g.
        // "k3#Z%W#Pad#Z%W#p3" becomes "default#Z%W#Pad#Z%W#p3".
        AppUtil.putValue(listener.owner.context, InjectUtil.getTableName(), "default", "default#Z%W#" + configHashArray[1] + "#Z%W#" + configHashArray[2]);
        InjectUtil.reloadConfig(listener.owner.context);
        listener.owner.tabs.refresh();

        // 加载测试工具视图
        FrameLayout dialog = new FrameLayout(listener.owner.context);
        LinearLayout panel = new LinearLayout(listener.owner.context);
        // Clock-based so panels built at different moments get different ids; the offsets 0x1111
        // and 0x2222 keep this panel's three ids apart.
        int viewIdBase = (int) System.currentTimeMillis();    // 注意同时生成的按钮ID不能一样哦
        // 使用新配置按钮
        Button useConfig = new Button(listener.owner.context);
        useConfig.setText("使用");
        useConfig.setTextSize(16);
        useConfig.setTextColor(Color.BLUE);
        useConfig.setId(viewIdBase);
        // 离开按钮
        Button leaveConfig = new Button(listener.owner.context);
        leaveConfig.setText("离开");
        leaveConfig.setTextSize(16);
        leaveConfig.setTextColor(Color.BLUE);
        leaveConfig.setId(viewIdBase + 0x1111);    // 注意同时生成的按钮ID不能一样哦
        // 状态提示
        TextView state = new TextView(listener.owner.context);
        state.setTextSize(12);
        state.setTextColor(Color.GREEN);
        state.setId(viewIdBase + 0x2222);
        state.setText("正在测试: " + configHashArray[1]);
        useConfig.setOnClickListener(new StopTestClickListener(this));
        // 离开按钮监听器
        leaveConfig.setOnClickListener(new EndTestClickListener(this, defaultConfig));
        // 测试结束事件监听器
        AppUtil.addEventListener(testEnd = new TestEndCallback(this, defaultConfig));
        // 设置布局
        panel.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        panel.addView(useConfig, params1);
        panel.addView(leaveConfig, params1);
        panel.addView(state, params1);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.TOP;
        dialog.addView(new InjectTestView(listener.owner.context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        dialog.addView(panel, params2);

        // 显示测试视图
        PopupManager.Holder.INSTANCE.show(dialog, AppUtil.screenWidth, AppUtil.screenHeight);
        
        // 启用配置
        InjectUtil.enable();
    }
}
