/*
 * Handles the rename dialog's result, delivered as event code 2 whose value is a list with the new
 * name first. The name is checked against existing configs, emptiness and the "[官方]" suffix; any
 * failure shows a toast and returns without closing the dialog or unregistering, so another name
 * can be tried. On success the stored record, the in-memory entry and, if the entry is in use, the
 * default record and title are rewritten, then the dialog closes and the listener removes itself.
 */
package com.teltalia.padtool.widget;

import java.util.List;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

final class RenameEntryCallback implements AppUtil.EventListener {
    final RenameConfigTask task;

    /**
     * 构造器
     */
    RenameEntryCallback(RenameConfigTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(int code, Object value) {
        switch (code) {
            case 2:
                List<String> inputs = (List) value;
                String newName = inputs.get(0);
                
                // 判断新的方案名称是否已经存在
                if (InjectUtil.containsSameConfig(newName)) {
                    // 名称重复
                    AppUtil.showToast(task.listener.owner.context, "【" + newName + "】已经存在！");
                    return;
                }

                // 判断新的方案名称是否为空
                if (newName == null || newName.isEmpty()) {
                    AppUtil.showToast(task.listener.owner.context, "新名称不能为空！");
                    return;
                }

                // 判断新的方案名称是否存在
                if (task.listener.configs.contains(newName)) {
                    AppUtil.showToast(task.listener.owner.context, newName + "已经存在！");
                    return;
                }
                
                // 判断新的方案名称是否包含"[官方]"
                if (newName.endsWith("[官方]")) {
                    AppUtil.showToast(task.listener.owner.context, newName + "包含敏感词汇！");
                    return;
                }
                
                // 判断需要重命名的配置是否正在使用
                String defaultConfig = InjectUtil.getDefaultConfig();
                String thisConfig = task.listener.configs.get(task.position).extra;
                String[] defaultHashArray = defaultConfig.split("#Z%W#", -1);
                String[] thisHashArray = thisConfig.split("#Z%W#", -1);
                // The entry is in use when the last record fields agree; the default record keeps
                // its "default" key and field [2], only the name changes.
                if (defaultHashArray[defaultHashArray.length - 1].equals(thisHashArray[thisHashArray.length - 1])) {
                    // 正在使用
                    // 更新当前使用标题
                    task.listener.titleView.setText("当前使用: " + newName);
                    // 更新当前使用配置 
                    defaultConfig = "default#Z%W#" + newName + "#Z%W#" + task.listener.configs.get(task.position).extra.split("#Z%W#", -1)[2];
                    AppUtil.putValue(task.listener.owner.context, InjectUtil.getTableName(), "default", defaultConfig);
                }
                
                // 重命名需要重命名的配置
                String[] configHashArray = task.listener.configs.get(task.position).extra.split("#Z%W#", -1);
                // The record is rewritten under its own key with field [2] kept, e.g. extra
                // "k7#Z%W#Old#Z%W#p7" renamed to "New" stores "k7#Z%W#New#Z%W#p7" under "k7".
                AppUtil.putValue(task.listener.owner.context, InjectUtil.getTableName(), configHashArray[0], configHashArray[0] + "#Z%W#" + newName + "#Z%W#" + task.listener.configs.get(task.position).extra.split("#Z%W#", -1)[2]);
                task.listener.configs.get(task.position).name = newName;
                // Field [2] is read from the old extra before it is replaced, so the new extra
                // equals the stored value.
                task.listener.configs.get(task.position).extra = configHashArray[0] + "#Z%W#" + newName + "#Z%W#" + task.listener.configs.get(task.position).extra.split("#Z%W#", -1)[2];
                
                // 通知配置改变
                task.listener.adapter.notifyDataSetChanged();

                // 隐藏输入对话框
                PopupManager.Holder.INSTANCE.closeTop();

                AppUtil.removeEventListener(this);    // 移除事件监听器
                
                break;
        }
    }
}
