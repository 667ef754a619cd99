package com.teltalia.padtool.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.support.IniListAdapter;

final class ShowConfigListRunnable implements Runnable {
    final KeyboardView keyboard;

    ShowConfigListRunnable(KeyboardView keyboardView) {
        this.keyboard = keyboardView;
    }

    @Override
    public final void run() {
        ViewGroup menu = (ViewGroup) LayoutInflater.from(this.keyboard.getContext()).inflate(R.layout.menu_buttonini, null);
        menu.setBackgroundResource(R.drawable.dialog_message_box_b_deep);
        View titlebar = menu.findViewById(R.id.inibt_title);
        View currentTv = menu.findViewById(R.id.inibt_cur);

        // Field 1 of the default record is the current name; with no default, msg_a2 is shown and
        // matched instead.
        String dfInfo = InjectUtil.getDefaultConfig();
        String currentConfigName;
        if (dfInfo == null) {
            currentConfigName = keyboard.getContext().getString(R.string.msg_a2);
        } else {
            currentConfigName = dfInfo.split("#Z%W#", -1)[1];
        }

        ((TextView) currentTv).setText(keyboard.getContext().getString(R.string.msg_a1) + currentConfigName);
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the title bar measures at its
        // natural size.
        titlebar.measure(0, 0);
        ListView listView = (ListView) menu.findViewById(R.id.inibt_list);
        // The adapter and the click listener share this list, so its order is both the displayed
        // order and the click index.
        final List<IniListAdapter.IniItem> items = new ArrayList<>();
        final IniListAdapter iniListAdapter = new IniListAdapter(this.keyboard.getContext(), items);
        IniListAdapter.IniItem customItem = null;
        // Every entry in the config table is a saved record except the 'default' key; all values
        // must be Strings, or the cast throws.
        Map<String, ?> configListMap = AppUtil.appContext.getSharedPreferences(InjectUtil.getTableName(), 0).getAll();
        for (Map.Entry entry : configListMap.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            AppUtil.log("mapini:" + key + "    " + value);
            if (!key.equals("default")) {
                String[] fields = value.split("#Z%W#", -1);

                IniListAdapter.IniItem item = new IniListAdapter.IniItem();
                item.name = fields[1];
                item.extra = value;
                // Items marked current go to index 0 and the rest are appended. If several names
                // end with msg_a4, only the last one iterated is kept.
                item.state = item.name.equals(currentConfigName) ? keyboard.getContext().getString(R.string.msg_a3) : null;
                // The item whose name ends with msg_a4 is held back and put at the top afterwards
                if (item.name.endsWith(keyboard.getContext().getString(R.string.msg_a4)))
                    customItem = item;
                else if (item.state != null)
                    items.add(0, item);
                else
                    items.add(item);
            }
        }
        if (customItem != null)
            items.add(0, customItem);
        listView.setAdapter(iniListAdapter);
        listView.setOnItemClickListener(new ConfigItemClickListener(this, items, menu));
        // The popup is two thirds of the screen in each direction; for example, 1920x1080 gives
        // 1280x720.
        PopupManager.Holder.INSTANCE.show(menu, AppUtil.screenWidth * 2 / 3, AppUtil.screenHeight * 2 / 3);
    }
}
