/*
 * The MGX home screen. It builds a two-page pager, binds the pad service and listens for the
 * "vrstate" and inject-server broadcasts. It is registered both as an AppUtil callback and as the
 * service's device callback, so state from broadcasts, the binder and AppUtil.sendMessage all
 * funnel through call(), which posts the matching UI task. Everything registered in onCreate is
 * released in onDestroy. Game taps open a choice dialog, long presses toggle a delete mark, and
 * setup without an activated inject server goes through InjectController.
 */
package com.teltalia.padtool.inject;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.GameInfoLoader;

import java.util.ArrayList;
import java.util.List;

import app.support.ListItem;

/**
 * Home of the MOGUXIA brand: page 0 shows the pad, USB and inject states and the saved games, page 1
 * the update check.
 */
public class MGXHomeActivity extends Activity implements AppUtil.Callback, KeyboardService.DeviceCallback,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Filled in onCreate in page order: index 0 is the game page and index 1 the settings page.
     */
    final List<View> pagerViews = new ArrayList<>();
    InjectController injectController;
    private final VrStateReceiver vrStateReceiver = new VrStateReceiver(this);
    /**
     * Follows the inject server's broadcasts as HomeActivity does and shows the inject state.
     */
    private final BroadcastReceiver injectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("inject_version".equals(intent.getAction())) {
                AppUtil.injectVersion = intent.getStringExtra("version");
            } else {
                AppUtil.injectServerStarted = true;
            }
            // Reports the combined result, so a start broadcast alone still shows the inject state
            // as false until a version has arrived.
            call(InjectController.StateType.INJECT, AppUtil.isInjectActivated());
        }
    };
    /**
     * Binds the pad service and takes its connection events.
     */
    private final ServiceConnection padConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service's binder is its BleConnection. Keeping it in AppUtil lets other code,
            // such as the model lookup, reach the pad.
            AppUtil.bleConnection = (KeyboardService.BleConnection) binder;
            AppUtil.bleConnection.setDeviceCallback(MGXHomeActivity.this);
            showPadState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that showPadState reports no pad while the service is gone.
            AppUtil.bleConnection = null;
            showPadState();
        }
    };

    /**
     * Starts the game's launcher activity and finishes the current one.
     */
    static void launchGame(MGXHomeActivity activity, ListItem game) {
        // A null intent means the package has no launch activity on this device, so the user gets
        // a toast instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(game.getId());
        if (intent == null) {
            AppUtil.toast(activity.getString(R.string.mgx_game_not_installed));
            return;
        }
        activity.runOnUiThread(new StartActivityTask(activity, intent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so AppUtil's dialogs and context fallback already see this screen.
        AppUtil.currentActivity = this;
        injectController = InjectController.getInstance();
        setContentView(R.layout.mgx_home);
        // The pages are inflated without a parent; the pager adapter attaches them.
        View gamePage = LayoutInflater.from(this).inflate(R.layout.mgx_home_game_pager, null);
        View settingPage = LayoutInflater.from(this).inflate(R.layout.mgx_setting_pager, null);
        pagerViews.add(gamePage);
        pagerViews.add(settingPage);
        // mgx_home_status holds HomeActivity's views; this home shows its pager in their place.
        findViewById(R.id.mgx_home_status).setVisibility(View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.mgx_home_pager);
        pager.setVisibility(View.VISIBLE);
        pager.setAdapter(new HomePagerAdapter(this));
        GridView grid = (GridView) gamePage.findViewById(R.id.mgx_home_game_pager_grid);
        // The grid is filled from the saved games once, at creation.
        grid.setAdapter(new GameListAdapter(this, GameInfoLoader.loadGameInfos(this)));
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        gamePage.findViewById(R.id.mgx_home_game_pager_connect_circle).setOnClickListener(this);
        gamePage.findViewById(R.id.mgx_home_game_pager_connect_bt).setOnClickListener(this);
        settingPage.findViewById(R.id.mgx_setting_pager_update).setOnClickListener(this);
        // Each receiver and the service binding made here are undone in onDestroy; the two lists
        // have to stay matched.
        registerReceiver(vrStateReceiver, new IntentFilter("vrstate"));
        IntentFilter injectFilter = new IntentFilter("start_inject_server");
        injectFilter.addAction("inject_version");
        registerReceiver(injectReceiver, injectFilter);
        // BIND_AUTO_CREATE starts the service if needed. padConnection is called back only after
        // binding, so the first showPadState below may still find no pad.
        bindService(new Intent(this, KeyboardService.class).setAction("com.caltatec.bluezime.connect"), padConnection, BIND_AUTO_CREATE);

        // Shows the first display from whatever state AppUtil already holds, before any event
        // arrives.
        showPadState();
        call(InjectController.StateType.INJECT, AppUtil.isInjectActivated());
        // Registered after the first displays; from here on sendMessage reaches this screen, until
        // onDestroy removes it.
        AppUtil.addCallback(this);
        // Without an activated inject server the home asks to set it up or to exit.
        if (!AppUtil.isInjectActivated()) {
            injectController.showChoiceDialog(this, getString(R.string.mgx_setup_title),
                    getResources().getStringArray(R.array.mgx_setup_choices), new HomeDialogCallback(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken again on resume, because another screen may have replaced the shared current
        // activity in the meantime.
        AppUtil.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.removeCallback(this);
        unregisterReceiver(vrStateReceiver);
        unregisterReceiver(injectReceiver);
        unbindService(padConnection);
    }

    final void showPadState() {
        // A name is shown only when the binding exists and reports a connection; otherwise CONNECT
        // gets null.
        BluetoothDevice pad = AppUtil.bleConnection != null && AppUtil.bleConnection.isConnected() ? AppUtil.bleConnection.getConnectedDevice() : null;
        call(InjectController.StateType.CONNECT, pad == null ? null : pad.getName());
    }

    /**
     * Event 1 of the pad service: the connection state, with the pad when connected.
     */
    @Override
    public void onEvent(int code, KeyboardService.ConnectionState state, Object data) {
        if (code == 1) {
            // data is cast to BluetoothDevice only for CONNECTED; every other state shows no pad.
            call(InjectController.StateType.CONNECT, state == KeyboardService.ConnectionState.CONNECTED ? ((BluetoothDevice) data).getName() : null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app instead of only closing this screen.
        runOnUiThread(new ExitAppTask(this));
    }

    /**
     * Status messages: CONNECT with the pad's name (null when not connected), USB with a byte[2]
     * of port states, INJECT with a Boolean.
     */
    @Override
    public void call(int type, Object... args) {
        // Only the first argument is used; with no arguments, data is null.
        Object data = args.length > 0 ? args[0] : null;
        if (type == InjectController.StateType.INJECT) {
            runOnUiThread(new InjectStateUpdateTask(this, type, data));
        } else if (type == InjectController.StateType.CONNECT || type == InjectController.StateType.USB) {
            // The third argument is 1 when data is present (a name for CONNECT, the port array for
            // USB) and 0 otherwise. Other types are ignored.
            runOnUiThread(new ConnectStateUpdateTask(this, type, data != null ? 1 : 0, data));
        }
    }

    @Override
    public void onClick(View view) {
        // The settings page's update button opens the update check. The two connect views lead to
        // the system Bluetooth settings.
        if (view.getId() == R.id.mgx_setting_pager_update) {
            runOnUiThread(new ShowUpdateDialogTask(injectController, this));
        } else {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while a StartVrTask loads a game, until its listener clears the flag.
        if (AppUtil.loadingGame) {
            return;
        }
        injectController.showChoiceDialog(this, ((GameListAdapter) parent.getAdapter()).getGame(position).getTitle(),
                getResources().getStringArray(R.array.mgx_game_choices), new GameItemClickCallback(this, parent, position));
    }

    /**
     * A long press marks a game for deletion, or unmarks it; marked games show their delete badge.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GameListAdapter adapter = (GameListAdapter) parent.getAdapter();
        adapter.getGame(position).setChecked(!adapter.getGame(position).isChecked());
        // Redraws the grid so that the badge change shows.
        adapter.notifyDataSetChanged();
        // Consuming the long press keeps a click from following it.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 789 is the request startSetup makes. The permission is checked again here because the
        // result code does not say whether it was granted.
        if (requestCode == 789) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                // Once granted, startSetup runs again and this time reaches the developer
                // settings.
                injectController.startSetup(this);
            } else {
                injectController.showToast(this, getString(R.string.mgx_overlay_denied));
            }
        }
    }
}
