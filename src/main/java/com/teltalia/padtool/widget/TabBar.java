/*
 * Builds the settings panel as a full-screen frame that dims the game, with a centred box holding
 * a row of tab buttons above a ViewPager. Each tab button carries its page index as a tag, so a
 * click moves the pager, and TabPageListener follows the page changes. The config page lists the
 * stored configs from shared preferences with the one in use first. The Bluetooth page shares a
 * one-element flag between its radio group and its write button, and the key page offers a copy
 * span. Pages.refresh rewrites the title from the current default config and redraws the list.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.support.IniListAdapter;

/**
 * The settings over the game: tabs for the config manager, the Bluetooth interval and the device
 * key. A press outside the panel closes every popup.
 */
final class TabBar extends FrameLayout implements View.OnClickListener {
    final Context context;
    /** The pages; refresh shows the config in use after the default record changed. */
    final Pages tabs = new Pages();
    Button selectedTab;
    final LinearLayout tabContainer;
    private final ViewPager pager;
    private final TextView titleView;
    private final IniListAdapter adapter;

    TabBar(Context context) {
        super(context);
        this.context = context;
        // ARGB colour: alpha 0x88 (136 of 255, about 53%) black over the game behind the panel.
        setBackgroundColor(0x88000000);
        setOnTouchListener(new PanelTouchListener(this));

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundResource(R.drawable.dialog_message_box_b_deep);
        // The clickable box consumes touches on itself, so only presses outside it reach the
        // frame's touch listener.
        box.setClickable(true);
        tabContainer = new LinearLayout(context);
        String[] titles = {"配置管理", "蓝牙设置", "设备号"};
        for (int i = 0; i < titles.length; i++) {
            Button tab = new Button(context);
            tab.setText(titles[i]);
            tab.setTextColor(context.getResources().getColor(R.color.rock_blue));
            // onClick reads this tag back as the pager index, so the tab order must match the
            // order of the pages added below.
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabContainer.addView(tab);
        }
        box.addView(tabContainer);
        pager = new ViewPager(context);
        // Height 0 with weight 1 lets the pager take all the height left under the tab row.
        box.addView(pager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Integer division. For example, an 800 x 480 screen gives a box of 1600/3 = 533 by 960/3
        // = 320 px.
        addView(box, new LayoutParams(AppUtil.screenWidth * 2 / 3, AppUtil.screenHeight * 2 / 3, Gravity.CENTER));

        // Config manager: the config in use first; a click offers apply, rename, delete and test.
        LinearLayout configPage = new LinearLayout(context);
        configPage.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(context.getResources().getColor(R.color.gold));
        configPage.addView(titleView);
        List<IniListAdapter.IniItem> configs = new ArrayList<IniListAdapter.IniItem>();
        String current = InjectUtil.getDefaultConfig();
        // Every stored entry except the "default" key is a config. Its value is a string whose
        // second field, after splitting on the separator, is the display name. The limit of -1
        // keeps empty trailing fields.
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(InjectUtil.getTableName(), 0).getAll().entrySet()) {
            if (!entry.getKey().equals("default")) {
                IniListAdapter.IniItem item = new IniListAdapter.IniItem();
                item.extra = (String) entry.getValue();
                item.name = item.extra.split("#Z%W#", -1)[1];
                // The config in use is matched by name. It is inserted at index 0 with a state
                // text, so it heads the list. If several configs share that name, each one is
                // moved to the front in turn, and the last one found ends up first.
                if (current != null && current.split("#Z%W#", -1)[1].equals(item.name)) {
                    item.state = context.getString(R.string.aa6);
                    configs.add(0, item);
                } else {
                    configs.add(item);
                }
            }
        }
        adapter = new IniListAdapter(context, configs);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // The listener gets the same list the adapter shows, plus the title and adapter, so its
        // changes can be redrawn in place.
        list.setOnItemClickListener(new ConfigManagerClickListener(this, configs, titleView, adapter));
        configPage.addView(list);

        // Bluetooth: the interval and the loss type are stored once the pad has confirmed them.
        LinearLayout btPage = new LinearLayout(context);
        btPage.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("interval");
        btPage.addView(input);
        // One-element array used as a mutable flag shared by the radio listener and the write
        // listener.
        boolean[] loseType = new boolean[1];
        RadioGroup group = new RadioGroup(context);
        addRadio(group, R.id.debug_lose, "丢包");
        addRadio(group, R.id.debug_nolose, "不丢包");
        // The listener is attached after check(), so this first selection does not pass through
        // it, and loseType starts false, matching the checked "no loss" button.
        group.check(R.id.debug_nolose);
        group.setOnCheckedChangeListener(new DebugRadioListener(loseType));
        btPage.addView(group);
        Button write = new Button(context);
        write.setText("设置");
        write.setOnClickListener(new IntervalWriteClickListener(this, input, loseType));
        btPage.addView(write);

        // Device key, copied to the clipboard on a click.
        TextView keyView = new TextView(context);
        keyView.setTextColor(context.getResources().getColor(R.color.gold));
        String copy = "[复制]";
        SpannableString text = new SpannableString("设备号: " + AppUtil.getPref(context, "ini", "idkey", String.class, "") + "  " + copy);
        // The span covers only the trailing copy label: from text.length() - copy.length() to the
        // end.
        text.setSpan(new CopyKeySpan(this), text.length() - copy.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        keyView.setText(text);
        // Without a movement method the TextView does not route taps to the span.
        keyView.setMovementMethod(LinkMovementMethod.getInstance());

        // Page order is the tab order: index 0 is configs, 1 is Bluetooth and 2 is the device key.
        tabs.pages.add(configPage);
        tabs.pages.add(btPage);
        tabs.pages.add(keyView);
        pager.setAdapter(tabs);
        TabPageListener pageListener = new TabPageListener(this);
        pager.addOnPageChangeListener(pageListener);
        // ViewPager does not report its first page to a listener added afterwards, so page 0 is
        // reported by hand.
        pageListener.onPageSelected(0);
        // Fills the title before the panel is first shown.
        tabs.refresh();
    }

    private void addRadio(RadioGroup group, int id, String text) {
        RadioButton button = new RadioButton(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(context.getResources().getColor(R.color.gold));
        group.addView(button);
    }

    @Override
    public void onClick(View v) {
        pager.setCurrentItem((Integer) v.getTag());
    }

    /**
     * Adapter over a fixed list of views built once. Pages are handed to the pager and taken back,
     * never rebuilt, and each view is its own key object.
     */
    final class Pages extends PagerAdapter {
        final List<View> pages = new ArrayList<View>();

        /** Shows the name of the config in use. */
        void refresh() {
            String current = InjectUtil.getDefaultConfig();
            // Falls back to msg_a2 when no default config is stored. Otherwise it shows the second
            // field of the stored value, the same field used as the item name above.
            titleView.setText(context.getString(R.string.aa7)
                    + (current == null ? context.getString(R.string.msg_a2) : current.split("#Z%W#", -1)[1]));
            // The list items are redrawn even though the list itself is not rebuilt here.
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is reused each time. destroyItem removes it first, so it has no
            // parent when it is added again.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
