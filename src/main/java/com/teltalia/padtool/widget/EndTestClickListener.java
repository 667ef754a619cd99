package com.teltalia.padtool.widget;

import android.view.View;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

/**
 * savedDefault is the default record saved before the test started.
 */
final class EndTestClickListener implements View.OnClickListener {
    final ShowTestPanelTask panelTask;
    
    final String savedDefault;

    /**
     * 构造器
     */
    EndTestClickListener(ShowTestPanelTask panelTask, String savedDefault) {
        this.panelTask = panelTask;
        this.savedDefault = savedDefault;
    }

    @Override
    public void onClick(View view) {
        // 更新默认配置
        String[] configHashArray = savedDefault.split("#Z%W#", -1);
        // Rebuilds the record from fields [1] and [2] of savedDefault; a record with fewer than three
        // fields throws here.
        AppUtil.putValue(panelTask.listener.owner.context, InjectUtil.getTableName(), "default", "default#Z%W#" + configHashArray[1] + "#Z%W#" + configHashArray[2]);
        InjectUtil.reloadConfig(panelTask.listener.owner.context);
        panelTask.listener.owner.tabs.refresh();

        // 关闭测试面板
        PopupManager.Holder.INSTANCE.closeTop();
        
        // 禁用按键配置
        InjectUtil.disable();
        AppUtil.removeEventListener(panelTask.testEnd);
    }
}
