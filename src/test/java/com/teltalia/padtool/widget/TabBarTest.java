/*
 * Exercises TabBar, the settings popup that the editor's 设置 button opens, through its three pages.
 * Page 0 manages configs: setUp saves an official config and two plain ones, leaving "two" in use,
 * and choose clicks a config in the list and then an action in the menu that pops up. The tests
 * apply, rename, delete and test configs and check the messages for refused names and protected
 * configs. Page 1 writes an interval frame to a pad over a shadowed BLE link, and the value is
 * stored only when a matching reply arrives. Page 2 copies the device key to the clipboard.
 */
package com.teltalia.padtool.widget;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import app.support.IniListAdapter;

import static com.teltalia.padtool.widget.Over.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest {
    private TabBar tabs;

    @Before
    public void setUp() {
        game();
        InjectUtil.saveConfig(app, "c3" + SEP + "off[官方]" + SEP + "t3");
        InjectUtil.saveConfig(app, "c1" + SEP + "one" + SEP + "t1");
        InjectUtil.saveConfig(app, "c2" + SEP + "two" + SEP + "t2");
        click(open(), "设置");
        tabs = (TabBar) top();
    }

    @After
    public void tearDown() {
        PopupManager.Holder.INSTANCE.hideAll();
        AppUtil.bleConnection = null;
    }

    private String current() {
        // getDefaultConfig returns a record of the form default SEP name SEP table, so field 1 is
        // the name of the config in use.
        return InjectUtil.getDefaultConfig().split(SEP)[1];
    }

    /** Picks an action of the config named name in the config manager tab. */
    private void choose(String name, String action) {
        // Child 1 of page 0 is the config list; every item whose name matches is clicked, then the
        // action is clicked in the new top popup.
        ListView list = (ListView) ((ViewGroup) tabs.tabs.pages.get(0)).getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((IniListAdapter.IniItem) list.getAdapter().getItem(i)).name.equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        click(top(), action);
    }

    private void rename(String name) {
        ViewGroup dialog = (ViewGroup) top();
        ((EditText) dialog.getChildAt(2)).setText(name);
        click(dialog, "确定");
    }

    @Test
    public void applyRenameDeleteAndTestPanel() {
        assertEquals("two", ((IniListAdapter.IniItem) ((ListView) ((ViewGroup) tabs.tabs.pages.get(0)).getChildAt(1)).getAdapter().getItem(0)).name);
        choose("one", "应用");
        assertEquals("one", current());
        assertEquals("使用配置测试完成！", ShadowToast.getTextOfLatestToast());

        choose("two", "重命名");
        rename("three");
        // The rename keeps id c2 and table t2 and changes only the name in the record.
        assertEquals("c2" + SEP + "three" + SEP + "t2", app.getSharedPreferences(InjectUtil.getTableName(), 0).getString("c2", null));
        assertSame(tabs, top());

        choose("three", "删除");
        assertFalse(app.getSharedPreferences(InjectUtil.getTableName(), 0).contains("c2"));

        // Testing an official config makes it current only while the test runs: 离开 returns to
        // "one", and 使用 keeps the tested config.
        choose("off[官方]", "测试");
        assertEquals("off[官方]", current());
        click(top(), "离开");
        assertEquals("one", current());
        choose("off[官方]", "测试");
        click(top(), "使用");
        assertEquals("off[官方]", current());
        assertSame(tabs, top());
        // A test-end event that arrives when no test is running must not change the current
        // config.
        AppUtil.sendMessage(4, null);  // a test's end event after both tests were left
        idle();
        assertEquals("off[官方]", current());
    }

    @Test
    public void renameAndDeleteRefuseWhatTheyMust() {
        // Each refused name with the toast it must raise: an existing name, an empty one, and one
        // containing [官方].
        String[][] refused = {{"one", "【one】已经存在！"}, {"", "新名称不能为空！"}, {"x[官方]", "x[官方]包含敏感词汇！"}};
        for (String[] r : refused) {
            choose("one", "重命名");
            rename(r[0]);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            PopupManager.Holder.INSTANCE.closeTop();
        }
        choose("off[官方]", "重命名");
        // An official config cannot be renamed at all and only raises aa9.
        assertEquals(app.getString(R.string.aa9), ShadowToast.getTextOfLatestToast());

        choose("two", "重命名");
        rename("mine");
        // Renaming the config in use updates both the default record and the page header.
        assertEquals("default" + SEP + "mine" + SEP + "t2", InjectUtil.getDefaultConfig());
        assertEquals("当前使用: mine", ((TextView) ((ViewGroup) tabs.tabs.pages.get(0)).getChildAt(0)).getText().toString());

        choose("off[官方]", "删除");
        assertEquals("[官方配置]不能删除！", ShadowToast.getTextOfLatestToast());
        choose("mine", "删除");
        assertEquals("[mine]正在使用中，不能删除！", ShadowToast.getTextOfLatestToast());
        // Neither the official config nor the one in use is deleted, so c2 remains.
        assertTrue(app.getSharedPreferences(InjectUtil.getTableName(), 0).contains("c2"));
    }

    @Test
    public void intervalFrameIsStoredOnlyOnThePadsReply() throws Exception {
        ViewGroup page = (ViewGroup) tabs.tabs.pages.get(1);
        Intent bind = new Intent(app, KeyboardService.class);
        // The service is bound but no device is connected yet, so the write button only reports
        // asa1.
        KeyboardService.BleConnection conn = (KeyboardService.BleConnection) Robolectric.buildService(KeyboardService.class, bind).create().get().onBind(bind);
        conn.setDeviceCallback((code, state, data) -> { });
        AppUtil.bleConnection = conn;
        // the service bound, no pad: a tap on the write button only tells so
        ((EditText) page.getChildAt(0)).setText("30");
        View write = find(page, "设置");
        touch(write, MotionEvent.ACTION_DOWN, 1, 1);
        touch(write, MotionEvent.ACTION_UP, 1, 1);
        idle();
        assertEquals(app.getString(R.string.asa1), ShadowToast.getTextOfLatestToast());

        BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        conn.connect(new BleDevice(pad, 0, null, 0));
        BluetoothGatt gatt = shadowOf(pad).getBluetoothGatts().get(0);
        // Pad service and characteristic under KeyboardService's UUIDs; property 0x18 combines
        // write (0x08) and notify (0x10), and permission 0x10 is write.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(KeyboardService.getUuid(null, KeyboardService.ServiceUuidKind.SERVICE)), 0);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(KeyboardService.getUuid(null, KeyboardService.ServiceUuidKind.CHARACTERISTIC)), 0x18, 0x10);
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(pad.getAddress());
        // Waits up to 3 s, in 10 ms steps, for service discovery to finish.
        for (int i = 0; i < 300 && gatt.getServices().isEmpty(); i++) {
            Thread.sleep(10);
        }

        ((EditText) page.getChildAt(0)).setText("x");
        click(page, "设置");
        // A value that is not a number raises asa2.
        assertEquals(app.getString(R.string.asa2), ShadowToast.getTextOfLatestToast());
        ((EditText) page.getChildAt(0)).setText("300");  // above a byte: refused, nothing sent
        click(page, "设置");
        assertNull(shadowOf(gatt).getLatestWrittenBytes());

        ((RadioGroup) page.getChildAt(1)).check(R.id.debug_lose);
        ((EditText) page.getChildAt(0)).setText("30");
        click(page, "设置");
        // With debug_lose checked, the value 30 goes out in the six-byte frame A5 06 12 1E 00 DB,
        // carrying 30 (0x1E) in its fourth byte.
        assertArrayEquals(new byte[]{(byte) 0xA5, 6, 0x12, 30, 0, (byte) 0xDB}, shadowOf(gatt).getLatestWrittenBytes());
        // Nothing is stored until the pad replies.
        assertFalse(app.getSharedPreferences("ini", 0).contains("bt_interval"));

        // A reply with command 0x11 is ignored; only the matching 0x12 echo stores interval 30 and
        // the lose type.
        ch.setValue(new byte[]{(byte) 0xA5, 6, 0x11, 0, 0, 0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        assertFalse(app.getSharedPreferences("ini", 0).contains("bt_interval"));
        ch.setValue(new byte[]{(byte) 0xA5, 6, 0x12, 30, 0, (byte) 0xDB});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        assertEquals(30, app.getSharedPreferences("ini", 0).getInt("bt_interval", 0));
        assertTrue(app.getSharedPreferences("ini", 0).getBoolean("bt_losetype", false));
    }

    @Test
    public void deviceKeyIsCopiedToTheClipboard() {
        AppUtil.putValue(app, "ini", "idkey", "K-123");
        // Closes the settings and reopens them, so page 2 reads the idkey just stored.
        PopupManager.Holder.INSTANCE.closeTop();
        click(top(), "设置");
        TextView key = (TextView) ((TabBar) top()).tabs.pages.get(2);
        Spanned text = (Spanned) key.getText();
        // The key's text carries a CopyKeySpan, and clicking that span copies the key to the
        // clipboard.
        text.getSpans(0, text.length(), CopyKeySpan.class)[0].onClick(key);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("K-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
