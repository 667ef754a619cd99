/*
 * Each click on a config row builds four action labels and four matching tasks bound to the
 * clicked position, and passes both to AppUtil.showChoiceDialog. The tasks reach the list, the
 * title view, the adapter and the owning TabBar through this listener's fields.
 */
package com.teltalia.padtool.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import app.support.IniListAdapter;

/**
 * Opens a choice dialog for one config entry, offering apply, rename, delete and test.
 */
final class ConfigManagerClickListener implements AdapterView.OnItemClickListener {
  /**
   * These fields are shared with the tasks, which receive this listener rather than the values
   * themselves.
   */
  final List<IniListAdapter.IniItem> configs;
  final TextView titleView;
  final IniListAdapter adapter;
  final TabBar owner;

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Clicks are ignored while three or more popups are open.
    if (PopupManager.Holder.INSTANCE.getPopupCount() >= 3) {
      return;
    }
    // The labels are read from the owner's context resources, so they follow the app's locale.
    List<String> actionLabels = new ArrayList<String>();
    actionLabels.add(owner.context.getString(R.string.aa4));
    actionLabels.add(owner.context.getString(R.string.aa5));
    actionLabels.add(owner.context.getString(R.string.delete));
    actionLabels.add(owner.context.getString(R.string.test_str));
    // Tasks are matched to labels by index, so both lists must keep the same order. Each task
    // captures the clicked position.
    List<Runnable> buttonTasks = new ArrayList<Runnable>();
    buttonTasks.add(new ApplyConfigTask(this, position));
    buttonTasks.add(new RenameConfigTask(this, position));
    buttonTasks.add(new DeleteEntryTask(this, position));
    buttonTasks.add(new ShowTestPanelTask(this, position));
    AppUtil.showChoiceDialog(owner.context, "保存", actionLabels, buttonTasks, null, null);
  }

  public ConfigManagerClickListener(TabBar owner, List<IniListAdapter.IniItem> configs,
      TextView titleView, IniListAdapter adapter) {
    super();
    this.owner = owner;
    this.configs = configs;
    this.titleView = titleView;
    this.adapter = adapter;
  }
}
