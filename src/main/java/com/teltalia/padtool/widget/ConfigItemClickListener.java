package com.teltalia.padtool.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import java.util.List;

import app.support.IniListAdapter;

final class ConfigItemClickListener implements AdapterView.OnItemClickListener {
    final ShowConfigListRunnable outer;
    final List<IniListAdapter.IniItem> items;
    final ViewGroup group;

    ConfigItemClickListener(ShowConfigListRunnable showConfigListRunnable, List<IniListAdapter.IniItem> list, ViewGroup viewGroup) {
        this.outer = showConfigListRunnable;
        this.items = list;
        this.group = viewGroup;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A msg_a4 item is never applied; clicking it only opens the msg_a5 notice.
        if (this.items.get(position).name.endsWith(outer.keyboard.getContext().getString(R.string.msg_a4)))
            AppUtil.showMessageDialog(outer.keyboard.getContext(), "温馨提示", outer.keyboard.getContext().getString(R.string.msg_a5), new ConfigOverwriteWarningRunnable(this));
        else {
            InjectUtil.saveConfig(outer.keyboard.getContext(), this.items.get(position).extra);
            AppUtil.showMessageDialog(outer.keyboard.getContext(), "温馨提示", outer.keyboard.getContext().getString(R.string.save_success), new ConfigSavedDismissRunnable(this));
            InjectUtil.setConfigDirty(false);
            // The list popup is removed, but the save_success dialog opened just above stays on
            // screen.
            PopupManager.Holder.INSTANCE.remove(this.group);
            PopupManager.Holder.INSTANCE.refresh();
            // extra is the full record. Fields 1 and 2 go into the new 'default' entry, so
            // idX#Foo#Bar is stored as default#Foo#Bar.
            String[] fields = this.items.get(position).extra.split("#Z%W#", -1);
            AppUtil.putPreference(outer.keyboard.getContext(), InjectUtil.getTableName(), "default", "default#Z%W#" + fields[1] + "#Z%W#" + fields[2]);
            // Config is reloaded before the buttons, the same order ReloadConfigRunnable uses.
            InjectUtil.reloadConfig(outer.keyboard.getContext());
            outer.keyboard.reloadButtons();

        }
    }
}
