/*
 * Builds a full-screen layer with a menu bar at the top, a scrolling palette of one icon per
 * action at the bottom and a hidden choice bar in the middle. It then places a view for every
 * loaded key. Bar buttons carry a Runnable or an Integer code as their tag, and onClick dispatches
 * on it. onTouch serves both palette icons and placed keys, and on release drop decides whether to
 * discard, move or add the key, or to offer the choice bar. Key changes go to InjectUtil's shared
 * map.
 */
package com.teltalia.padtool.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;
import com.teltalia.padtool.util.KeyIcons;
import com.teltalia.padtool.util.PackageUtil;
import com.teltalia.padtool.util.ex.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.support.ButtonParams;

/**
 * The key-mapping editor shown over the game. Keys are dragged from the palette at the bottom onto
 * the screen; a key dropped back on the palette is removed. A key dropped on an action that is
 * already placed offers a linked sub key or a switch key.
 */
public class KeyboardView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * The names are part of the stored preference keys, so renaming loses stored positions.
     * Declaration order sets the palette order and the map's iteration order.
     */
    public enum KeyButton {
        A, B, X, Y, RIGHT, R2, R1, THUMBR, LEFT, L2, L, L1, THUMBL, Q, DOWN, UP, ESC, TAB,
        NUM_7, NUM_6, NUM_5, NUM_4, NUM_3, NUM_2, NUM_1, R, MOUSE_LEFT, MOUSE_RIGHT, MOUSE_IN,
        MOUSE_SIDE_FRONT, MOUSE_SIDE_BACK, BACK, KEY_Z, KEY_X, KEY_C, KEY_V, KEY_B, KEY_A, KEY_S,
        KEY_D, KEY_F, KEY_G, KEY_H, KEY_W, KEY_E, KEY_R, KEY_T, KEY_Y, KEY_Q, F1, F2, F3, F4, F5,
        F6, F7, F8, F9, F10, F11, F12, NUM_0, NUM_8, NUM_9, SUB, ADD, KEY_LEFT_BEGIN,
        KEY_RIGHT_END, KEY_I, KEY_O, KEY_P, KEY_U, KEY_J, KEY_K, KEY_L, KEY_YINHAO, KEY_MAOHAO,
        ENTER, ALT_LEFT, CTRL_LEFT, SHIFT_LEFT, KEY_M, KEY_XIEGANG, KEY_FANXIEGANG, KEY_N,
        KEY_JUHAO, KEY_DOUHAO, WIN, SPACES, ALT_RIGHT, CTRL_RGHT, SHIFT_RIGHT, CAPS, GUNLUN_SHANG,
        GUNLUN_XIA;

        /** Preference key of the stored centre x. */
        public String getXKey() {
            // Example: A gives "A_x", and a linked sub key adds "_2", as in "A_x_2".
            return name() + "_x";
        }

        /** Preference key of the stored centre y. */
        public String getYKey() {
            return name() + "_y";
        }
    }

    /**
     * Integer tags of the bar buttons that onClick's switch handles; the other bar buttons carry
     * Runnables.
     */
    private static final int CANCEL = 0, CLEAR = 1, SETTINGS = 2, BACKUP = 3, CLOSE = 4;

    /**
     * The key view moving under the finger, or the new key waiting on the choice bar; null between
     * gestures.
     */
    ImageView draggedView;
    Drawable buttonDrawable;
    private final int keySize;
    private final LinearLayout editBar;
    private final HorizontalScrollView palette;
    /**
     * True when the gesture began on a palette icon, so the dragged view is new and not yet in the
     * map.
     */
    private boolean newKey;
    /**
     * The raw screen y at touch-down, which tells a pick-up apart from a sideways scroll of the
     * palette.
     */
    private float downY;

    public KeyboardView(Context context) {
        super(context);
        // 48 dp in pixels; every key and palette icon is a square of this size, for example 96 px
        // at density 2.
        keySize = (int) (48 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(0x33000000);

        LinearLayout menuBar = new LinearLayout(context);
        menuBar.setBackgroundColor(0xCC202830);
        addBarButton(menuBar, "保存", new SaveConfigRunnable(this));
        addBarButton(menuBar, "配置", new ShowConfigListRunnable(this));
        addBarButton(menuBar, "测试", new CheckConfigRunnable(this));
        addBarButton(menuBar, "重载", new ReloadConfigRunnable(this));
        addBarButton(menuBar, "重置", CLEAR);
        addBarButton(menuBar, "设置", SETTINGS);
        addBarButton(menuBar, "备份", BACKUP);
        addBarButton(menuBar, "关闭", CLOSE);
        addView(menuBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        palette = new HorizontalScrollView(context);
        palette.setBackgroundColor(0xCC202830);
        LinearLayout icons = new LinearLayout(context);
        for (KeyButton button : KeyButton.values()) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(KeyIcons.getKeyIcon(button, context));
            // The KeyButton tag marks palette icons; placed keys carry ButtonParams instead.
            icon.setTag(button);
            icon.setOnTouchListener(this);
            icons.addView(icon, new LinearLayout.LayoutParams(keySize, keySize));
        }
        palette.addView(icons);
        // The palette's top edge is the line below which a released key counts as dropped on the
        // palette.
        addView(palette, new LayoutParams(LayoutParams.MATCH_PARENT, keySize, Gravity.BOTTOM));

        editBar = new LinearLayout(context);
        editBar.setBackgroundColor(0xCC202830);
        editBar.setVisibility(GONE);
        // These two buttons start with null tags; drop sets their Runnables before the bar is ever
        // shown.
        addBarButton(editBar, "联动键", null);
        addBarButton(editBar, "切换键", null);
        addBarButton(editBar, "取消", CANCEL);
        addView(editBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Places a view for every key already in the shared map.
        reloadButtons();
    }

    private void addBarButton(LinearLayout bar, String text, Object action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTag(action);
        button.setOnClickListener(this);
        // Equal shares of the bar, so no button is squeezed to nothing on a narrow screen.
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Ends the current edit: the choice bar is hidden and the palette is shown again. */
    static void resetKeyboard(KeyboardView keyboard) {
        keyboard.editBar.setVisibility(GONE);
        keyboard.palette.setVisibility(VISIBLE);
    }

    static Drawable createButtonDrawable(KeyboardView keyboard, ButtonParams param) {
        return KeyIcons.getKeyIcon(param.getAction(), keyboard.getContext());
    }

    /** Removes a key's view, its linked sub key's view and its stored config. */
    static void removeButtonConfig(KeyboardView keyboard, ButtonParams param) {
        if (param == null) {
            return;
        }
        if (param.isLinked() && param.parent != null) {
            // The sub key's view is removed too, because it is reachable only through the main
            // key's params.
            keyboard.removeView(param.parent.image);
        }
        keyboard.removeView(param.image);
        // Only the in-memory map changes here; stored tables stay as they were.
        InjectUtil.getButtonConfigs().remove(param.getAction());
    }

    /** Rebuilds the key views from the loaded button configs. */
    public void reloadButtons() {
        // getAllButtonViews returns a separate list, so children can be removed inside the loop
        // without skipping any.
        for (View view : getAllButtonViews()) {
            removeView(view);
        }
        for (ButtonParams param : InjectUtil.getButtonConfigs().values()) {
            addButtonView(param);
            if (param.isLinked() && param.parent != null) {
                addButtonView(param.parent);
            }
        }
    }

    /** Every placed key view; each one's tag is its ButtonParams. */
    public List<View> getAllButtonViews() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            // The ButtonParams tag leaves out the bars, the palette and a new key still being
            // dragged, whose tag is unset.
            if (getChildAt(i).getTag() instanceof ButtonParams) {
                views.add(getChildAt(i));
            }
        }
        return views;
    }

    private void addButtonView(ButtonParams param) {
        ImageView view = newKeyView(createButtonDrawable(this, param));
        view.setBackgroundResource(InjectUtil.getBackgroundResource(param));
        view.setTag(param);
        // Stored positions are centres, so half a key is subtracted to get the top-left. Example:
        // a centre of (200, 300) with keySize 96 gives x 152 and y 252.
        view.setX(param.getLeft() - keySize / 2f);
        view.setY(param.getTop() - keySize / 2f);
        // Linking the params to its view lets removeButtonConfig find the view later.
        param.image = view;
    }

    private ImageView newKeyView(Drawable drawable) {
        ImageView view = new ImageView(getContext());
        view.setImageDrawable(drawable);
        // Every key view shares this listener, so placed keys can be dragged like palette icons.
        view.setOnTouchListener(this);
        addView(view, new LayoutParams(keySize, keySize));
        return view;
    }

    @Override
    public void onClick(View v) {
        Object action = v.getTag();
        // A Runnable tag is run and ends the click; otherwise the tag must be an Integer code.
        if (action instanceof Runnable) {
            ((Runnable) action).run();
            return;
        }
        switch ((Integer) action) {
            case CANCEL:
                // The waiting new key is discarded and the palette is shown again.
                if (newKey) {
                    removeView(draggedView);
                }
                draggedView = null;
                resetKeyboard(this);
                break;
            case CLEAR:
                // Iterates over a copy because removeButtonConfig removes entries from the live
                // map.
                for (ButtonParams param : new ArrayList<ButtonParams>(InjectUtil.getButtonConfigs().values())) {
                    removeButtonConfig(this, param);
                }
                AppUtil.showMessageDialog(getContext(), "温馨提示", "按键已全部清除", new ResetAndDismissRunnable(this));
                break;
            case SETTINGS:
                SettingsDialog.show(getContext(), new KeyboardViewListener(this));
                break;
            case BACKUP:
                List<File> files = ZipUtil.configFiles(getContext());
                // With no config file on disk, a message is shown and nothing is zipped.
                if (files.isEmpty()) {
                    AppUtil.showMessageDialog(getContext(), "温馨提示", "没有可备份的配置", new CloseDialogRunnable(this));
                    break;
                }
                // The zip goes into the app's own data directory, and the listener is given the
                // file count.
                ZipUtil.zip(files, "/data/data/" + PackageUtil.getPackageName(getContext()) + "/backupconfigs1.zip",
                        new BackupProgressListener(this, files.size()));
                break;
            case CLOSE:
                // Closing keeps the key positions in the config in use, unless it is an official one.
                String record = InjectUtil.getDefaultConfig();
                // The name field at index 1 decides. With no config in use, the menu just closes.
                if (record == null || record.split("#Z%W#", -1)[1].endsWith("[官方]")) {
                    new DismissMenuRunnable(this).run();
                } else {
                    // Otherwise the current key positions are measured into the config's table
                    // before the callback runs.
                    new ConfigTester(getContext()).measure(this, record, new NoChangeCallback(this));
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the choice bar is open the dropped key waits for a choice.
        if (editBar.getVisibility() == VISIBLE) {
            return true;
        }
        // Raw coordinates are turned into this view's coordinates minus half a key, so the key's
        // centre follows the finger.
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        float x = event.getRawX() - origin[0] - keySize / 2f;
        float y = event.getRawY() - origin[1] - keySize / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                // The tag decides the mode: a palette icon creates its view only after an upward
                // move, while a placed key is dragged at once.
                newKey = v.getTag() instanceof KeyButton;
                draggedView = newKey ? null : (ImageView) v;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A palette key is picked up once the finger moves upwards out of the palette.
                if (draggedView == null && newKey && downY - event.getRawY() > keySize / 2f) {
                    // The scroll view is told not to intercept, so it does not take the rest of
                    // the gesture as a scroll. With keySize 96, the finger must rise more than 48
                    // px.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    draggedView = newKeyView(KeyIcons.getKeyIcon((KeyButton) v.getTag(), getContext()));
                }
                if (draggedView != null) {
                    draggedView.setX(x);
                    draggedView.setY(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (draggedView != null) {
                    // A release at or below the palette's top counts as a drop on the palette.
                    drop(newKey ? (KeyButton) v.getTag() : ((ButtonParams) v.getTag()).getAction(),
                            event.getRawY() - origin[1] >= palette.getTop());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards a new key but leaves a moved key where it last was.
                if (newKey && draggedView != null) {
                    removeView(draggedView);
                }
                draggedView = null;
                return true;
        }
        return true;
    }

    private void drop(KeyButton action, boolean onPalette) {
        if (onPalette) {
            // On the palette, a new key is simply discarded and a placed key is removed together
            // with its config.
            if (newKey) {
                removeView(draggedView);
                draggedView = null;
            } else {
                new RemoveKeyRunnable(this, action).run();
            }
            return;
        }
        if (!newKey) {
            // A moved key keeps its params. Only left and top take the view's new centre; right
            // and bottom are not changed here.
            ButtonParams param = (ButtonParams) draggedView.getTag();
            param.setLeft((int) draggedView.getX() + draggedView.getWidth() / 2);
            param.setTop((int) draggedView.getY() + draggedView.getHeight() / 2);
            draggedView = null;
            return;
        }
        // For the first key of this action, new params become the main entry, with this view, its
        // centre and half the view width.
        if (InjectUtil.getButton(action) == null) {
            ButtonParams param = new ButtonParams();
            param.setAction(action);
            param.setLeft((int) draggedView.getX() + draggedView.getWidth() / 2);
            param.setTop((int) draggedView.getY() + draggedView.getHeight() / 2);
            param.setWidth(draggedView.getWidth() / 2);
            param.image = draggedView;
            param.image.setBackgroundResource(InjectUtil.getBackgroundResource(param));
            draggedView.setTag(param);
            draggedView = null;
            InjectUtil.putButtonConfig(action, param);
            return;
        }
        // The action is placed already: the new key becomes its linked sub key or its switch key.
        editBar.getChildAt(0).setTag(new AddButtonRunnable(this, action));
        editBar.getChildAt(1).setTag(new AddSwitchButtonRunnable(this, action));
        // INVISIBLE keeps the palette's place in the layout. onTouch ignores touches while the bar
        // is visible, so draggedView waits for a choice.
        palette.setVisibility(INVISIBLE);
        editBar.setVisibility(VISIBLE);
    }
}
