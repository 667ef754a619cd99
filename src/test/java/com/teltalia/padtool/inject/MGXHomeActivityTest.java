/*
 * Exercises MGXHomeActivity's pages under Robolectric: the game page's pad, USB and
 * mapping-service indicators, the games grid with its delete badge, opening a game, the first-run
 * setup dialog, and the update check with a download. setUp stores the brand preference and makes
 * AppUtil report a known service version 1.0 with the server not started. It also clears the
 * shared toast and any pending update, and registers a KeyboardService binder. Each test builds
 * the activity through start and tearDown destroys it, so every test must call start. State
 * reaches the views through onEvent, AppUtil.sendMessage and broadcasts, each followed by draining
 * the main looper.
 */
package com.teltalia.padtool.inject;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelio.keyboardsdk.KeyboardService;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.javabean.AppBean;
import com.sun.net.httpserver.HttpServer;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.GameInfoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import app.support.ListItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MGXHomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MGXHomeActivity> controller;

    @Before
    public void setUp() {
        AppUtil.putValue(app, "ini", "brand", "MOGUXIA");
        AppUtil.appContext = app;
        AppUtil.injectVersion = "1.0";
        AppUtil.injectServerStarted = false;
        AppUtil.loadingGame = false;
        // InjectController.toast is static and tests read its view's text, so clearing it stops an
        // earlier test's message from being read.
        InjectController.toast = null;
        // With no update set, the update check reports that there is none; the update test later
        // sets one pointing at a local server.
        PgyUpdateManager.setUpdate(null);
        Intent bind = new Intent(app, KeyboardService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(KeyboardService.class, bind).create().get().onBind(bind));
    }

    @After
    public void tearDown() {
        // controller is set only by start, so a test that never calls start would fail here on a
        // null controller.
        controller.pause().stop().destroy();
    }

    private MGXHomeActivity start() {
        controller = Robolectric.buildActivity(MGXHomeActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(View page, int id) {
        // Returns the resource id that the ImageView's current drawable was created from, so icon
        // state can be compared with mipmap ids.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Registers an app with the package manager, giving it a label, an icon and a launcher
     * activity named pkg + ".Main". It also saves the app as a game with its APK path as the
     * summary, so the grid lists it and opening it can launch it.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/apps/" + pkg + ".apk";
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        ListItem game = new ListItem();
        game.setId(pkg);
        game.setTitle(label);
        game.setSummary(info.applicationInfo.sourceDir);
        GameInfoLoader.saveGameInfo(app, game);
    }

    @Test
    public void pagerFollowsPadUsbAndInjectStates() throws Exception {
        // With no service version, the inject indicator starts on its inactive image.
        AppUtil.injectVersion = null;
        View page = start().pagerViews.get(0);
        TextView label = (TextView) page.findViewById(R.id.mgx_home_game_pager_connect_bt);
        assertEquals(app.getString(R.string.mgx_clicktoconnect), label.getText().toString());
        assertEquals(R.mipmap.mgx_home_game_pager_inject_0, image(page, R.id.mgx_home_game_pager_inject_img));

        android.bluetooth.BluetoothDevice pad = android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pad).setName("Pad1");
        // Calls onEvent directly, as if the pad service had reported a connection of this device;
        // the label then takes the device's name.
        controller.get().onEvent(1, KeyboardService.ConnectionState.CONNECTED, pad);
        idle();
        assertEquals("Pad1", label.getText().toString());
        assertEquals(R.mipmap.mgx_home_game_connect_1, image(page, R.id.mgx_home_game_pager_connect_circle));

        // These bytes turn port 0 on and leave port 1 off. That gives the on image and one pulse
        // animation on port 0 only, and sets usbStates[0].
        AppUtil.sendMessage(InjectController.StateType.USB, new byte[]{1, 0});
        idle();
        ImageView usb0 = (ImageView) page.findViewById(R.id.mgx_home_game_pager_usb0_img);
        assertEquals(R.mipmap.mgx_home_game_pager_usb_1, image(page, R.id.mgx_home_game_pager_usb0_img));
        assertEquals(R.mipmap.mgx_home_game_pager_usb_0, image(page, R.id.mgx_home_game_pager_usb1_img));
        assertEquals(1, shadowOf(usb0).getAnimations().size());
        assertTrue(controller.get().injectController.usbStates[0]);
        // Sending the same bytes again changes no state, so no second animation is added.
        AppUtil.sendMessage(InjectController.StateType.USB, new byte[]{1, 0});
        idle();
        assertEquals("no pulse without a change", 1, shadowOf(usb0).getAnimations().size());

        // A version broadcast switches the indicator to its active image.
        app.sendBroadcast(new Intent("inject_version").putExtra("version", "2.1"));
        idle();
        assertEquals(R.mipmap.mgx_home_game_pager_inject_1, image(page, R.id.mgx_home_game_pager_inject_img));
    }

    @Test
    public void markedGameShowsBadgeAndDeleteRemovesIt() {
        install("com.game.one", "One");
        install("com.game.two", "Two");
        GridView grid = (GridView) start().pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_grid);
        GameListAdapter adapter = (GameListAdapter) grid.getAdapter();
        assertEquals(2, adapter.getCount());
        // The grid order is not assumed, so the position of com.game.one is looked up first.
        int one = adapter.getGame(0).getId().equals("com.game.one") ? 0 : 1;
        assertEquals(View.GONE, adapter.getView(one, null, grid).findViewById(R.id.mgx_mygame_item_del).getVisibility());
        // After a long press, a freshly built item view shows the badge, so the mark is kept
        // outside the recycled view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, one, one);
        View item = adapter.getView(one, null, grid);
        assertEquals(View.VISIBLE, item.findViewById(R.id.mgx_mygame_item_del).getVisibility());
        // Deleting removes the game both from the adapter and from the saved preferences, leaving
        // one in each.
        item.findViewById(R.id.mgx_mygame_item_del).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals(1, GameInfoLoader.loadGameInfos(app).size());
        assertFalse(app.getSharedPreferences("gameinfo", 0).contains("com.game.one"));
    }

    @Test
    public void openingAGameToastsWithoutServerElseLoadsAndLaunches() throws Exception {
        install("com.game.one", "One");
        MGXHomeActivity activity = start();
        GridView grid = (GridView) activity.pagerViews.get(0).findViewById(R.id.mgx_home_game_pager_grid);
        grid.performItemClick(null, 0, 0);
        // With injectServerStarted false, the chosen item only toasts that the server is not
        // started and launches nothing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(app.getString(R.string.inject_server_not_started), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppUtil.injectServerStarted = true;
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Loading finishes asynchronously, so this polls 300 times 10 ms, about three seconds,
        // draining the looper each time.
        for (int i = 0; i < 300 && AppUtil.loadingGame; i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(AppUtil.loadingGame);
        // The game's APK path is stored under its package in the vrapp preferences, its launcher
        // activity is started, and the home finishes.
        assertEquals("/apps/com.game.one.apk", app.getSharedPreferences("vrapp", 0).getString("com.game.one", null));
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.game.one", launched.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setupDialogAsksOverlayThenOpensDeveloperOptionsOrExits() {
        AppUtil.injectVersion = null;
        MGXHomeActivity activity = start();
        // With no service version, start shows the setup dialog, whose item 0 asks for overlay
        // permission.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        idle();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // A result while overlay drawing is still denied shows the denied message. Once permission
        // is granted, the same result moves on to the developer settings screen.
        shadowOf(activity).receiveResult(ask, 0, null);
        idle();
        assertEquals(app.getString(R.string.mgx_overlay_denied), ((TextView) InjectController.toast.getView()).getText().toString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(ask, 0, null);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Item 1 exits: the activity finishes and the process is killed.
        shadowOf(dialog).clickOnItem(1);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateCheckTellsNoUpdateOrDownloadsTheGivenOne() throws Exception {
        MGXHomeActivity activity = start();
        View update = activity.pagerViews.get(1).findViewById(R.id.mgx_setting_pager_update);
        update.performClick();
        idle();
        assertEquals(app.getString(R.string.mgx_no_update), ((TextView) InjectController.toast.getView()).getText().toString());

        // A body of 20000 bytes, all 7, is served on a port the system picks (port 0), giving a
        // known file to compare with the download.
        final byte[] apk = new byte[20000];
        Arrays.fill(apk, (byte) 7);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            PgyUpdateManager.setUpdate(new AppBean("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk"));
            update.performClick();
            idle();
            // Item 1 of the update dialog starts the download.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            String done = app.getString(R.string.mgx_download_done);
            String text = "";
            // The finished toast is the done message followed by the saved file's path. This polls
            // 500 times 10 ms, about five seconds, and then takes the path after that prefix.
            for (int i = 0; i < 500 && !text.startsWith(done); i++) {
                Thread.sleep(10);
                idle();
                text = ((TextView) InjectController.toast.getView()).getText().toString();
            }
            File file = new File(text.substring(done.length()));
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // Deletes the downloaded copy so it does not stay behind after the test.
            file.delete();
        } finally {
            // Stopping in finally frees the port even when an assertion fails; a delay of 0 stops
            // the server at once.
            server.stop(0);
        }
    }
}
