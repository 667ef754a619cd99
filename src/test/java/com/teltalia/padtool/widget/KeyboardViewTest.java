/*
 * Drives KeyboardView, the editor opened over a game, through touches and labelled buttons. setUp
 * saves two configs, leaving "two" (table t2) in use, and gives t1 a key A at (100, 200), so
 * reloading or applying "one" shows up in key A's left. Keys are placed by dragging icons from the
 * bar and are linked or switched through the menu. They are saved under names checked against
 * rules, measured by the test button, and chosen from the config list. Popups go through
 * PopupManager, and each test ends with all of them hidden.
 */
package com.teltalia.padtool.widget;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.support.ButtonParams;
import app.support.IniListAdapter;

import static com.teltalia.padtool.widget.KeyboardView.KeyButton.A;
import static com.teltalia.padtool.widget.KeyboardView.KeyButton.B;
import static com.teltalia.padtool.widget.Over.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {
    private KeyboardView keyboard;

    @Before
    public void setUp() {
        game();
        InjectUtil.saveConfig(app, "c1" + SEP + "one" + SEP + "t1");
        InjectUtil.saveConfig(app, "c2" + SEP + "two" + SEP + "t2");
        app.getSharedPreferences("t1", 0).edit().putInt("A_x", 100).putInt("A_y", 200).commit();
        keyboard = open();
    }

    @After
    public void tearDown() {
        PopupManager.Holder.INSTANCE.hideAll();
    }

    private void drag(KeyboardView.KeyButton button, float x, float y) {
        // Child 1 of the editor holds the icon bar, and its first child has one icon per KeyButton
        // in ordinal order.
        View icon = ((ViewGroup) ((ViewGroup) keyboard.getChildAt(1)).getChildAt(0)).getChildAt(button.ordinal());
        // Every drag starts at (500, 780) on the icon, then moves to the target and is released
        // there.
        touch(icon, MotionEvent.ACTION_DOWN, 500, 780);
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private String defaultRecord() {
        return InjectUtil.getDefaultConfig();
    }

    @Test
    public void placeLinkSwitchRemoveResetReload() {
        drag(A, 300, 200);
        ButtonParams a = InjectUtil.getButton(A);
        assertEquals(300, a.getLeft(), 24);
        assertEquals(1, keyboard.getAllButtonViews().size());

        // Dropping A again and choosing 联动键 makes a linked sub-key of type 1; a third drop with
        // 切换键 sets the sub-key's type to 2, giving two button views.
        drag(A, 400, 200);
        click(keyboard, "联动键");
        assertTrue(a.isLinked());
        assertEquals(1, InjectUtil.getSubButton(A).getKeyType());
        drag(A, 500, 200);
        click(keyboard, "切换键");
        assertEquals(2, InjectUtil.getSubButton(A).getKeyType());
        assertEquals(2, keyboard.getAllButtonViews().size());

        // Dragging the placed key down to y=780 removes it along with its sub-key.
        touch(a.image, MotionEvent.ACTION_DOWN, 300, 200);
        touch(a.image, MotionEvent.ACTION_MOVE, 300, 780);
        touch(a.image, MotionEvent.ACTION_UP, 300, 780);
        assertNull(InjectUtil.getButton(A));
        assertTrue(keyboard.getAllButtonViews().isEmpty());

        drag(B, 300, 300);
        // 重置 empties the configs at once; confirming the dialog that follows leaves the editor on
        // top.
        click(keyboard, "重置");
        assertTrue(InjectUtil.getButtonConfigs().isEmpty());
        assertTrue(keyboard.getAllButtonViews().isEmpty());
        click(top(), "确定");
        assertSame(keyboard, top());

        // Saving "one" again makes it the config in use, so 重载 reads t1 back and A is at left 100.
        InjectUtil.saveConfig(app, "c1" + SEP + "one" + SEP + "t1");
        click(keyboard, "重载");
        assertEquals(100, InjectUtil.getButton(A).getLeft());
        assertEquals(1, keyboard.getAllButtonViews().size());
    }

    private void saveAs(String name) {
        // Types name into every EditText of the save dialog, then confirms.
        click(keyboard, "保存");
        View dialog = top();
        for (int i = 0; i < ((ViewGroup) dialog).getChildCount(); i++) {
            if (((ViewGroup) dialog).getChildAt(i) instanceof EditText) {
                ((EditText) ((ViewGroup) dialog).getChildAt(i)).setText(name);
            }
        }
        click(dialog, "确定");
    }

    @Test
    public void saveRefusesDuplicateEmptyReservedThenStoresMeasuredKeys() {
        drag(A, 300, 200);
        // Each pair is a refused name and the notice it must raise: an existing name, an empty
        // one, and a reserved one.
        String[][] refused = {{"one", "配置【one】已经存在！"}, {"", "配置名称不能为空！"}, {"#*#*examplecorp2015*#*#", "该名称不能使用！"}};
        for (String[] r : refused) {
            saveAs(r[0]);
            View notice = top();
            assertNotNull(r[0], find(notice, r[1]));
            click(notice, "确定");
            // Closes the save dialog, which stays open under the notice.
            PopupManager.Holder.INSTANCE.closeTop();
        }
        // The refusals leave the config in use unchanged.
        assertEquals("default" + SEP + "two" + SEP + "t2", defaultRecord());

        saveAs("mine");
        idle();
        // The saved config becomes the one in use with both name and table "mine", and the keys
        // measured on saving hold A at (300, 200).
        assertEquals("default" + SEP + "mine" + SEP + "mine", defaultRecord());
        assertTrue(InjectUtil.containsSameConfig("mine"));
        SharedPreferences keys = app.getSharedPreferences("mine", 0);
        assertEquals(300, keys.getInt("A_x", 0));
        assertEquals(200, keys.getInt("A_y", 0));
        assertEquals("配置测试完成！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PopupManager.Holder.INSTANCE.getPopupCount());
    }

    @Test
    public void configTestMeasuresTheConfigInUseButNotAnOfficialOne() {
        drag(A, 300, 200);
        click(keyboard, "测试");
        // The test button writes the placed key into t2, the table of the config in use.
        assertEquals(300, app.getSharedPreferences("t2", 0).getInt("A_x", 0));

        // A fresh game whose config name carries the [官方] mark; there the test button only shows
        // the new-config prompt.
        game();
        InjectUtil.saveConfig(app, "c9" + SEP + "x[官方]" + SEP + "t9");
        keyboard = open();
        click(keyboard, "测试");
        assertNotNull(find(top(), app.getString(R.string.newconfig_please)));
    }

    @Test
    public void configListPutsCurrentFirstAndAppliesOne() {
        click(keyboard, "配置");
        ListView list = (ListView) top().findViewById(R.id.inibt_list);
        // The first item is the config in use ("two"), marked with msg_a3; clicking position 1
        // applies "one".
        IniListAdapter.IniItem first = (IniListAdapter.IniItem) list.getAdapter().getItem(0);
        assertEquals("two", first.name);
        assertEquals(app.getString(R.string.msg_a3), first.state);
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("default" + SEP + "one" + SEP + "t1", defaultRecord());
        assertEquals(100, InjectUtil.getButton(A).getLeft());
        assertEquals(1, keyboard.getAllButtonViews().size());
        assertNotNull(find(top(), app.getString(R.string.save_success)));
    }

    @Test
    public void lockedConfigOnlyShowsItsNotice() {
        InjectUtil.saveConfig(app, "c3" + SEP + "lock[官方]" + SEP + "t3");
        InjectUtil.saveConfig(app, "c2" + SEP + "two" + SEP + "t2");
        click(keyboard, "配置");
        ListView list = (ListView) top().findViewById(R.id.inibt_list);
        // Even with "two" in use, lock[官方] is listed first, and clicking it only shows msg_a5
        // without changing the config in use.
        assertEquals("lock[官方]", ((IniListAdapter.IniItem) list.getAdapter().getItem(0)).name);
        list.performItemClick(null, 0, 0);
        idle();
        assertNotNull(find(top(), app.getString(R.string.msg_a5)));
        assertEquals("default" + SEP + "two" + SEP + "t2", defaultRecord());
        click(top(), "确定");
        assertSame(keyboard, top());
    }

    /** On a landscape phone the floating button's editor takes a touch on each of its eight menu buttons. */
    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void everyMenuButtonTakesATouchOnALandscapePhone() {
        PopupManager.Holder.INSTANCE.hideAll();
        // The screen size matches the qualifier, so the editor lays out as on a 470×320 screen.
        AppUtil.screenWidth = 470;
        AppUtil.screenHeight = 320;
        // Opens the editor the way the floating button does.
        KeyboardFloatView.getInstance(app).onClick(null);
        keyboard = (KeyboardView) top();
        for (String label : new String[]{"保存", "配置", "测试", "重载", "重置", "设置", "备份", "关闭"}) {
            View button = find(keyboard, label);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // Each button is touched at its centre in window coordinates; dispatching the touch to
            // the editor must press it.
            float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
            touch(keyboard, MotionEvent.ACTION_DOWN, x, y);
            assertTrue(label, button.isPressed());
            // CANCEL releases a button without clicking it, so the editor stays open; only 关闭 gets
            // UP, which closes it and leaves no popups.
            touch(keyboard, label.equals("关闭") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y);
        }
        idle();
        assertEquals(0, PopupManager.Holder.INSTANCE.getPopupCount());
    }
}
