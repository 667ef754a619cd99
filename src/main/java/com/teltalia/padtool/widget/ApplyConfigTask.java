/*
 * Applies the configuration at a list position as the default: it rewrites the default entry from
 * the item's payload, reloads button parameters and tabs, and moves the state marker to that item.
 * It then updates the title and list, refreshes popups, and starts a configuration test whose
 * callback shows a toast.
 */
package com.teltalia.padtool.widget;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import app.support.IniListAdapter;

final class ApplyConfigTask implements Runnable {
  private final ConfigManagerClickListener parent;
  private final int position;

  public ApplyConfigTask(ConfigManagerClickListener parent, int position) {
    super();
    this.parent = parent;
    this.position = position;
  }

  @Override
  public final void run() {
    String extra = parent.configs.get(position).extra;
    // A limit of -1 keeps trailing empty fields, so "a#Z%W#b#Z%W#" gives [a, b, ""]; indices 1 and
    // 2 need at least two separators in extra.
    String[] entries = extra.split("#Z%W#", -1);
    AppUtil.writeConfigEntry(parent.owner.context, InjectUtil.getTableName(), "default",
        "default#Z%W#" + entries[1] + "#Z%W#" + entries[2]);
    InjectUtil.loadButtonParams(parent.owner.context);
    parent.owner.tabs.refresh();
    // Clears only the first item that has a state, so if at most one item was marked before, only
    // the chosen item is marked after the next step.
    for (IniListAdapter.IniItem item : parent.configs) {
      if (item.state != null) {
        item.state = null;
        break;
      }
    }
    parent.configs.get(position).state = parent.owner.context.getString(R.string.aa6);
    parent.titleView.setText(parent.owner.context.getString(R.string.aa7)
        + parent.configs.get(position).name);
    parent.adapter.notifyDataSetChanged();
    PopupManager.Holder.INSTANCE.refresh();
    new ConfigTester(parent.owner.context).runTest(new TestDoneCallback(this));
  }
}
