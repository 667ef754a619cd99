/*
 * The use button's action: it closes the test panel and unregisters the test's end listener but,
 * unlike leaving, restores nothing, so the tested entry stays the default.
 */
package com.teltalia.padtool.widget;

import android.view.View;

import com.teltalia.padtool.util.AppUtil;

final class StopTestClickListener implements View.OnClickListener {
    final ShowTestPanelTask panelTask;

    /**
     * 构造器
     */
    StopTestClickListener(ShowTestPanelTask panelTask) {
        this.panelTask = panelTask;
    }

    @Override
    public void onClick(View view) {
        // 关闭测试面板（不禁用按键配置）
        PopupManager.Holder.INSTANCE.closeTop();
        AppUtil.removeEventListener(panelTask.testEnd);
    }
}
