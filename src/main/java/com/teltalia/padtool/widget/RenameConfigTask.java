/*
 * Starts renaming the configuration at a list position. Names ending with the aa8 string are
 * refused with the aa9 message; otherwise an input dialog with one field opens, and
 * RenameEntryCallback receives what is entered.
 */
package com.teltalia.padtool.widget;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

import java.util.LinkedHashMap;

final class RenameConfigTask implements Runnable {
  final ConfigManagerClickListener listener;
  final int position;

  public RenameConfigTask(ConfigManagerClickListener listener, int position) {
    super();
    this.listener = listener;
    this.position = position;
  }

  @Override
  public final void run() {
    String name = listener.configs.get(position).name;
    if (name.endsWith(listener.owner.context.getString(R.string.aa8))) {
      AppUtil.showMessage(listener.owner.context, listener.owner.context.getString(R.string.aa9));
      return;
    }
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("新的名称", null);
    AppUtil.showInputDialog(listener.owner.context,
        "保存配置", map, null, new RenameEntryCallback(this));
  }
}
