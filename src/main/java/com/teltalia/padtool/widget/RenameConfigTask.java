package com.teltalia.padtool.widget;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

import java.util.LinkedHashMap;

import app.support.IniListAdapter;

final class RenameConfigTask implements Runnable {
  final ConfigItemClickListener2 parent, listener;
  final int position;

  public RenameConfigTask(ConfigItemClickListener2 parent, int position) {
    super();
    this.parent = this.listener = parent;
    this.position = position;
  }

  @Override
  public final void run() {
    String name = ((IniListAdapter.IniItem)parent.configs.get(position)).name;
    // Names ending with the aa8 string cannot be renamed, and a message is shown instead.
    if (name.endsWith(parent.owner.context.getString(R.string.aa8))) {
      AppUtil.showMessage(parent.owner.context, parent.owner.context.getString(R.string.aa9));
      return;
    }
    // LinkedHashMap keeps field order in the dialog. The single field starts with no value.
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("新的名称", null);
    AppUtil.showInputDialog(parent.owner.context,
        "保存配置", map, null, new RenameEntryCallback(this));
  }
}
