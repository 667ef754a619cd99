/*
 * Exercises HomeActivity's flows under Robolectric: first-run measuring, the guide, the overflow
 * menu, the pad scan dialog and connection, the mapping-service prompts, and starting or stopping
 * the floating keyboard as the app in front changes. Static state in AppUtil, HomeActivity and
 * TopAppMonitor outlives a single test in the same JVM. For that reason reset clears it before
 * each test, saves one game and registers a KeyboardService binder for binding. Most steps drain
 * or advance the main looper because the activity posts its updates. Pad connection and
 * device-model lookups finish asynchronously, so those steps poll with sleeps.
 */
package com.teltalia.padtool.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.TopAppMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;

import app.support.ListItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Foreground events are stamped from five seconds in the past, and each new one adds 10 ms.
     * That keeps every event newer than the one before it and still earlier than the current
     * clock.
     */
    private long eventTime = System.currentTimeMillis() - 5000;

    @Before
    public void reset() throws Exception {
        // A nonzero width makes the screen count as already measured, so HomeActivity starts
        // normally instead of handing off to IniActivity; the first test sets it to 0 to take that
        // path.
        AppUtil.screenWidth = 480;
        AppUtil.screenHeight = 800;
        AppUtil.bleConnection = null;
        AppUtil.appContext = null;
        AppUtil.injectVersion = null;
        AppUtil.injectServerStarted = false;
        AppUtil.topPackage = null;
        HomeActivity.connectionState = KeyboardService.ConnectionState.DISCONNECTED;
        HomeActivity.injectActivated = false;
        // one Application per test: the monitor must not keep the last test's
        Field monitor = TopAppMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
        // Android hands the bound KeyboardService's binder to the home (as in StartApp)
        Intent bind = new Intent(app, KeyboardService.class);
        // The binder comes from a real KeyboardService created here. Registering it for the
        // service's component makes every bindService to that component from the application
        // receive it.
        IBinder binder = Robolectric.buildService(KeyboardService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        // One saved game, keyed by package; the first test reads back the title "Racer" from the
        // part of the value before the underscore.
        app.getSharedPreferences("gameinfo", 0).edit().putString("com.game.racer", "Racer_/data/app/racer.apk").commit();
        // the guide skipped (its endless hint animation would run the clock on while idling)
        app.getSharedPreferences("ini", 0).edit().putBoolean("HomeActivityV", true).commit();
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // 2100 ms of looper time lets posted loading and the service binding finish; a shorter
        // wait would leave the states and the games unset.
        idle(2100); // resources loaded, pad service bound
        return home;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Assumes the guide is the second child of the content root's first child; reordering those
     * views breaks every guide check.
     */
    private static ViewGroup guide(HomeActivity home) {
        ViewGroup content = home.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    private static ListView openMenu(HomeActivity home) {
        home.findViewById(R.id.menu_btn_exit).performClick();
        // Takes the application's latest PopupWindow, so each call returns the list of the menu it
        // just opened, not an earlier one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return menu.getContentView().findViewById(R.id.menulist);
    }

    /**
     * Depth-first search that returns the first view of the type whose text equals text, or any
     * view of the type when text is null. Callers pass TextView types because the text check casts
     * the view to TextView.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(text(view)))) {
            return type.cast(view);
        }
        // The instanceof test comes before each cast, so a leaf view ends the loop without being
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startMeasuresScreenThenShowsStatesGamesAndGuide() {
        // A zero width plus cleared ini preferences act as a first run: the home finishes at once
        // and starts IniActivity, which measures the screen and then starts the home again.
        AppUtil.screenWidth = 0;
        app.getSharedPreferences("ini", 0).edit().clear().commit();
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent ini = shadowOf(first).getNextStartedActivity();
        IniActivity iniActivity = Robolectric.buildActivity(IniActivity.class, ini).setup().get();
        assertTrue(AppUtil.screenHeight > 0 && AppUtil.screenWidth >= AppUtil.screenHeight);  // games' landscape
        Intent next = shadowOf(iniActivity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = home();
        assertEquals("方格游戏助手", text(home.findViewById(R.id.tv_title)));
        assertEquals("手柄未连接", text(home.findViewById(R.id.game_pad_connection_txt)));
        assertEquals("映射服务：未激活", text(home.findViewById(R.id.inject_server_state_txt)));
        ListItem game = (ListItem) home.<GridView>findViewById(R.id.my_game_list).getAdapter().getItem(0);
        assertEquals("Racer", game.getTitle());

        // the guide: each tap shows the next hint, after the last one it closes
        ViewGroup guide = guide(home);
        TextView message = (TextView) guide.getChildAt(1);
        // The hints in the order the guide shows them, one per tap; a fifth tap after the last one
        // hides the guide.
        int[] hints = {R.string.menu_button_tips, R.string.developer_tips, R.string.connect_button_tips, R.string.usb_tips};
        for (int hint : hints) {
            // Each down event at (2, 2) counts as one tap; no up event is needed to advance the
            // guide.
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
            assertEquals(home.getString(hint), text(message));
        }
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        assertEquals(View.GONE, guide.getVisibility());

        // not skipped: shown again; skipped: gone for good
        HomeActivity again = home();
        guide(again).getChildAt(0).performClick();
        assertEquals(View.GONE, guide(again).getVisibility());
        // A third home built after the skip has an empty guide container, so the skip persists
        // across activity instances.
        assertEquals(0, guide(home()).getChildCount());
    }

    @Test
    public void menuRefusesDeviceInfoWithoutPadShowsAboutAndFeedback() {
        app.getSharedPreferences("ini", 0).edit().putString("brand", "ZHIYOU").commit();
        HomeActivity home = home();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        ListView menu = openMenu(home);
        // With the brand preference set, the menu has three items: device info at 0, about at 1
        // and feedback at 2.
        assertEquals(3, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        // The toast is posted, so a short idle is needed before reading it.
        idle(10);
        assertEquals(home.getString(R.string.connect_device_please), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        openMenu(home).performItemClick(null, 1, 1);
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The about message must be the fixed prefix followed by one version token with no
        // whitespace.
        assertTrue(about, about.matches("版本：\\S+"));

        openMenu(home).performItemClick(null, 2, 2);
        idle(100);
        Dialog feedback = ShadowDialog.getLatestDialog();
        EditText input = find(feedback.getWindow().getDecorView(), EditText.class, null);
        Button send = find(feedback.getWindow().getDecorView(), Button.class, "发送");
        // The hint mentions 10. Send stays disabled at 9 characters and enables at exactly 10, so
        // 10 is the minimum feedback length.
        assertTrue(input.getHint().toString().contains("10"));
        assertFalse(send.isEnabled());
        input.setText("123456789");
        assertFalse(send.isEnabled());
        input.setText("1234567890");
        assertTrue(send.isEnabled());
    }

    @Test
    public void scanDialogListsPadsConnectedFirstAndAPickConnects() throws Exception {
        // The activity is built without the 2100 ms idle, so the first tap finds the pad service
        // not yet bound and only toasts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(R.id.connect_game_pad_btn).performClick();
        idle(0);
        assertEquals(home.getString(R.string.serice_not_bind), ShadowToast.getTextOfLatestToast());
        idle(2100);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location permission and an enabled adapter are both set before the scan dialog is
        // opened.
        shadowOf(BleManager.getInstance().getBluetoothAdapter()).setEnabled(true);

        BluetoothDevice padA = pad("AA:00:00:00:00:01", "Gamesir-X2");
        ListView list = scanDialog(home);
        // Reporting the same device twice still yields one row, so three reports give two entries.
        found(padA);
        found(padA);
        found(pad("AA:00:00:00:00:02", "Other"));
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The connection state changes asynchronously, so the loop below sleeps and drains the
        // looper, 100 times 100 ms, for up to ten seconds until it reads CONNECTED.
        shadowOf(padA).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        for (int i = 0; i < 100 && HomeActivity.connectionState != KeyboardService.ConnectionState.CONNECTED; i++) {
            Thread.sleep(100);
            idle(0);
        }
        // The status line shows the connected label, a newline and the pad's name.
        assertEquals("已连接\nGamesir-X2", text(home.findViewById(R.id.game_pad_connection_txt)));

        while (shadowOf(home).getNextStartedActivity() != null) ;
        // With a pad connected, menu item 0 now starts DevInfoActivity instead of toasting.
        openMenu(home).performItemClick(null, 0, 0);
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(DevInfoActivity.class.getName(), info.getComponent().getClassName());
        ActivityController<DevInfoActivity> devInfo = Robolectric.buildActivity(DevInfoActivity.class, info).setup();

        // a new scan lists the connected pad first; rescan starts over from it
        list = scanDialog(home);
        found(pad("AA:00:00:00:00:03", "Third"));
        found(padA);
        // There are two rows even though a new device was reported before padA. The connected pad
        // is already row 0, and the later padA report is a duplicate.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("AA:00:00:00:00:01", ((BleDevice) list.getAdapter().getItem(0)).getMac());
        // The positive button rescans: the list drops back to the connected pad alone, and devices
        // found afterwards are appended after it, so "Other" lands at index 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, list.getAdapter().getCount());
        found(pad("AA:00:00:00:00:02", "Other"));
        assertEquals("Other", ((BleDevice) list.getAdapter().getItem(1)).getName());
        // The device model is set off the looper, so this only sleeps, 50 times 20 ms, for about
        // one second.
        for (int i = 0; i < 50 && AppUtil.deviceModel == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("CJ007-GX2", AppUtil.deviceModel);

        // the pad lost: the home shows it and the device-info screen closes
        shadowOf(padA).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
        assertEquals("手柄未连接", text(home.findViewById(R.id.game_pad_connection_txt)));
        assertTrue(devInfo.get().isFinishing());
        // Takes the device-info activity through its lifecycle so that it does not outlive the
        // test.
        devInfo.pause().stop().destroy();
    }

    private static BluetoothDevice pad(String mac, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    private static void found(BluetoothDevice device) {
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        // Feeds a scan result straight into the single LE scan callback the adapter shadow holds,
        // with RSSI -40 and an empty scan record, then drains the looper so the list updates.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        idle(0);
    }

    private ListView scanDialog(HomeActivity home) {
        home.findViewById(R.id.connect_game_pad_btn).performClick();
        // The permission result is handed in directly with request code 10086. Clicking the
        // confirm button of the dialog that follows opens the scan list.
        home.onRequestPermissionsResult(10086, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The scan list is the custom view of the latest alert dialog, so it must be read right
        // after the dialog opens.
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void injectButtonOffersChoicesThenShowsVersionFromServerBroadcasts() {
        HomeActivity home = home();
        home.findViewById(R.id.start_inject_server_btn).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // With the service inactive, the button offers two choices, and choice 1 opens the
        // developer settings screen.
        assertArrayEquals(new CharSequence[]{"尝试再次激活", "打开{开发者选项}"}, shadowOf(choices).getItems());
        shadowOf(choices).clickOnItem(1);
        assertEquals("com.android.settings.DevelopmentSettings",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A start broadcast alone leaves the state inactive. Only an inject_version broadcast with
        // a version extra marks it active, and after that the same button shows the version
        // instead of the choices.
        app.sendBroadcast(new Intent("start_inject_server"));
        idle(0);
        assertEquals("映射服务：未激活", text(home.findViewById(R.id.inject_server_state_txt)));
        app.sendBroadcast(new Intent("inject_version").putExtra("version", "2.3"));
        idle(0);
        assertEquals("映射服务：已激活", text(home.findViewById(R.id.inject_server_state_txt)));
        home.findViewById(R.id.start_inject_server_btn).performClick();
        assertEquals("映射服务版本：2.3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gameInFrontStartsFloatingKeyboardOtherAppHomeKeyAndBackTearDown() {
        // Overlay permission lets FloatingService add its window, so that windows() can count it.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        HomeActivity home = controller.get();
        idle(2100);
        home.<GridView>findViewById(R.id.my_game_list).performItemClick(null, 0, 0);
        while (shadowOf(app).getNextStoppedService() != null || shadowOf(app).getNextStartedService() != null) ;
        // Baseline window count; each check below is relative to it.
        int windows = windows();

        toFront("com.game.racer");
        // A game in front starts FloatingService and adds its window; another app in front stops
        // the service and removes the window.
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(windows + 1, windows());
        toFront("com.other.app");
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(windows, windows());

        toFront("com.game.racer");
        assertEquals(windows + 1, windows());
        // back to the home, then the game again: it starts again
        controller.pause();
        eventTime += 10;
        // An event for this app's own package puts the home itself in front, and once it resumes
        // the floating window is gone.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(app.getPackageName(), eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
        controller.resume();
        assertEquals(windows, windows());
        toFront("com.game.racer");
        assertEquals(windows + 1, windows());
        // The system-dialogs broadcast carries the reason "homekey"; handling it removes the
        // window and stops the service.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        assertEquals(windows, windows());
        assertNotNull(shadowOf(app).getNextStoppedService());

        // the first back only warns (the second one ends the process: System.exit)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.click_again_out), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // destroyed: the pad service is unbound and the Home-key receiver unregistered
        controller.pause().stop().destroy();
        // No connection left bound, so the binding made at start does not leak into later tests.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof HomeActivity.HomeWatcherReceiver));
    }

    private void toFront(String pkg) {
        // Each event gets a later timestamp than the last, and one second of looper time lets the
        // home act on it before the next check.
        eventTime += 10;
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(1000);
    }

    private int windows() {
        // Counts the views attached through the application's window manager, which is where the
        // floating overlay is added.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().size();
    }
}
