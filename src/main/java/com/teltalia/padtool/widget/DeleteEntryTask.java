/*
 * Deletes one entry of a ConfigManagerClickListener's config list once two guards pass: names
 * ending in "[官方]" are refused, and so is the entry in use. Each entry's extra is a
 * "#Z%W#"-separated record whose field [0] is its key in the InjectUtil table and whose field [2]
 * names its own preferences file; both are wiped before the list and adapter are updated.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

final class DeleteEntryTask implements Runnable {
    final ConfigManagerClickListener listener;

    /** 移除条目的索引 */
    final int position;

    /**
     * 构造器
     */
    DeleteEntryTask(ConfigManagerClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // 判断是否是官方选项
        if (listener.configs.get(position).name.endsWith("[官方]")) {
            AppUtil.showToast(listener.owner.context, "[官方配置]不能删除！");
            return;
        }

        // 判断所删除的选项是否正在使用
        String defaultConfig = InjectUtil.getDefaultConfig();
        String thisConfig = listener.configs.get(position).extra;
        String[] defaultHashArray = defaultConfig.split("#Z%W#", -1);
        String[] thisHashArray = thisConfig.split("#Z%W#", -1);
        // In use means the last fields match, e.g. default "default#Z%W#A#Z%W#p1" and extra
        // "k1#Z%W#A#Z%W#p1" both end in "p1".
        if (defaultHashArray[defaultHashArray.length - 1].equals(thisHashArray[thisHashArray.length - 1])) {
            // 正在使用
            AppUtil.showToast(listener.owner.context, "[" + listener.configs.get(position).name + "]正在使用中，不能删除！");
            return;
        }

        // 移除配置
        String tableName = InjectUtil.getTableName();
        SharedPreferences sharedPreferences = listener.owner.context.getSharedPreferences(tableName, Context.MODE_PRIVATE);
        String itemCode = listener.configs.get(position).extra.split("#Z%W#", -1)[0];
        sharedPreferences.edit().remove(itemCode).commit();
        sharedPreferences = listener.owner.context.getSharedPreferences(listener.configs.get(position).extra.split("#Z%W#", -1)[2], Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        // Removed from the list only after storage is cleared, since the steps above read the
        // entry at position.
        listener.configs.remove(position);
        listener.adapter.notifyDataSetChanged();
    }
}
