/*
 * Ends a test run when event code 4 arrives, doing what the leave button does: it rebuilds the
 * default record from fields [1] and [2] of the default saved before the test, reloads and
 * refreshes, closes the panel, disables key configs and unregisters itself so later code-4 events
 * do nothing. Other codes are ignored.
 */
package com.teltalia.padtool.widget;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

final class TestEndCallback implements AppUtil.EventListener {
    final ShowTestPanelTask panelTask;
    
    final String savedDefault;

    /**
     * 构造器
     */
    TestEndCallback(ShowTestPanelTask panelTask, String savedDefault) {
        this.panelTask = panelTask;
        this.savedDefault = savedDefault;
    }

    @Override
    public void onEvent(int code, Object value) {
        switch (code) {
            case 4:
                // 更新默认配置
                String[] configHashArray = savedDefault.split("#Z%W#", -1);
                AppUtil.putValue(panelTask.listener.owner.context, InjectUtil.getTableName(), "default", "default#Z%W#" + configHashArray[1] + "#Z%W#" + configHashArray[2]);
                InjectUtil.reloadConfig(panelTask.listener.owner.context);
                panelTask.listener.owner.tabs.refresh();
                
                // 关闭测试面板
                PopupManager.Holder.INSTANCE.closeTop();
                
                // 禁用按键配置
                InjectUtil.disable();
                
                // 移除事件监听器
                AppUtil.removeEventListener(this);
                
                break;
        }
    }
}
