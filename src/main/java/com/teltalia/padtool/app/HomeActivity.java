/*
 * Runs the home screen: it picks a brand-specific layout, shows the Bluetooth gamepad state and
 * the input-injection activation state, and offers a popup menu for device info, about and
 * feedback. If AppUtil has no screen size yet, it hands off to IniActivity and stops. Otherwise it
 * registers three broadcast receivers and, after a 2000 ms loading delay, continues through
 * LoadFinishedRunnable. Shared state lives in static fields of AppUtil, GameConfig and this class,
 * and the helper runnables and receivers call back in through the static methods that take the
 * activity. When the foreground app changes, it starts or tears down the floating overlay service.
 */
package com.teltalia.padtool.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadStateEvent;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.pgyersdk.feedback.PgyerFeedbackManager;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.BackgroundTask;
import com.teltalia.padtool.util.GameConfig;
import com.teltalia.padtool.util.PadEventListener;
import com.teltalia.padtool.util.TopAppMonitor;
import com.teltalia.padtool.util.VersionUtil;
import com.teltalia.padtool.widget.FloatingWidgetManager;
import com.teltalia.padtool.widget.GuideOverlay;
import com.teltalia.padtool.widget.KeyboardFloatView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.support.BleDeviceAdapter;
import app.support.KeyTestManager;
import app.support.StatusBarUtils;
import support.WorkerThread;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        KeyboardService.DeviceCallback, AppUtil.Callback, PadEventListener {
    /**
     * 注入服务连接状态
     */
    TextView injectServerStateTxt;
    /**
     * 游戏设备连接状态
     */
    private TextView gamePadConnectionTxt;
    /**
     * 悬浮窗权限状态
     */
    TextView floatWindowPermissionTxt;
    /**
     * Written only by updateConnectionUi: true once a CONNECTED state with a named device has been
     * drawn, false whenever the disconnected branch runs.
     */
    public static boolean gamepadConnected;
    /**
     * 连接游戏手柄按钮
     */
    private AppCompatButton connectGamePadBtn;
    /**
     * 注入服务激活状态
     */
    public static boolean injectActivated;
    /**
     * 开启注入按钮,包含启动、激活状态
     */
    AppCompatButton startInjectServerBtn;
    /**
     * 页面标题
     */
    private TextView titleText;
    /**
     * Replaced with a fresh adapter each time showDeviceScanDialog runs, so results from an
     * earlier scan are not kept.
     */
    BleDeviceAdapter bleDeviceAdapter;
    /**
     * When this is set and the user taps the start button while injection is active, onClick swaps
     * the state text, drops pending message 1 from mHandler and clears the flag;
     * clearInjectLoading clears it too.
     */
    boolean injectLoading;
    /**
     * 返回时间
     */
    private long exitTime = 0;
    /**
     * HomeHandler holds this activity; onClick removes its what==1 messages when a pending
     * injection load is settled.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new HomeHandler(this);
    BluetoothGatt bluetoothGatt;
    /**
     * Registered in onCreate for the "start_inject_server" and "inject_version" actions and
     * unregistered in onDestroy.
     */
    BroadcastReceiver injectReceiver = new StartServerReceiver(this);
    /**
     * Listens for "action.TOP_APP"; foreground-app changes are handled by onTopAppChanged.
     */
    private BroadcastReceiver topAppReceiver = new TopAppReceiver(this);
    /**
     * 反馈功能相关
     */
    private EditText feedbackEditText = null;
    /**
     * Non-null means bind() has already run; it guards against binding twice and tells onDestroy
     * whether to unbind.
     */
    private ServiceConnection localConnection;
    private HomeWatcherReceiver mHomeKeyReceiver;

    KeyboardService.Listener callback = new KeyboardListener(this);
    /**
     * Static, so it outlives this activity. updateConnectionUi resets it to DISCONNECTED when
     * there is no bleConnection, and menu item 0 opens device info only while it is CONNECTED.
     */
    public static KeyboardService.ConnectionState connectionState = KeyboardService.ConnectionState.DISCONNECTED;
    /**
     * 需要申请的权限
     */
    static String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static bridge so helper classes can reach the private updateInjectState, which posts the
     * change to the UI thread.
     */
    static void setInjectState(HomeActivity activity, boolean activated) {
        activity.updateInjectState(activated);
    }

    /**
     * Always returns false after clearing the flag, so a caller gets a constant result.
     */
    static boolean clearInjectLoading(HomeActivity activity) {
        activity.injectLoading = false;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is called further down; Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // On API 21 and above the translucent flags set just before are cleared again, and layout
        // flags with transparent bar colours take their place, so only this block's effect remains
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(uiOption);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        // Publishes this instance through AppUtil for code that needs the current activity.
        AppUtil.currentActivity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout outLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.home_holder, null);
        // FANGGE and ZHIYOU share activity_home0 and MOGUXIA uses mgx_home; any other brand adds
        // no home view to the holder.
        switch (AppUtil.getDeviceBrand()) {
            case FANGGE:
            case ZHIYOU:
                View homeView = LayoutInflater.from(this).inflate(R.layout.activity_home0, null);
                outLayout.addView(homeView);
                break;
            case MOGUXIA:
                homeView = LayoutInflater.from(this).inflate(R.layout.mgx_home, null);
                outLayout.addView(homeView);
                break;
        }

        // Added after the home view so it is drawn on top; GuideOverlay draws its guide steps into
        // this layer.
        FrameLayout overLayout = new FrameLayout(this);
        outLayout.addView(overLayout);

        GuideOverlay.getInstance().attach(this, "HomeActivityV", overLayout);
        setContentView(outLayout);
        // A zero width or height means the screen has not been measured yet, so IniActivity takes
        // over. The return skips registering the receivers, and the try block in onDestroy catches
        // the exception that unregistering them then throws.
        if (AppUtil.screenWidth != 0 && AppUtil.screenHeight != 0) {
            AppUtil.initialized = true;
            AppUtil.init();
        } else {
            startActivity(new Intent(this, IniActivity.class));
            finish();
            return;
        }
        StatusBarUtils.setLightStatusBar(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("start_inject_server");
        intentFilter.addAction("inject_version");
        registerReceiver(injectReceiver, intentFilter);
        registerReceiver(topAppReceiver, new IntentFilter("action.TOP_APP"));
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, homeFilter);
        floatWindowPermissionTxt = (TextView) findViewById(R.id.float_window_permission_txt);
        injectServerStateTxt = (TextView) findViewById(R.id.inject_server_state_txt);
        connectGamePadBtn = (AppCompatButton) findViewById(R.id.connect_game_pad_btn);
        startInjectServerBtn = (AppCompatButton) findViewById(R.id.start_inject_server_btn);
        gamePadConnectionTxt = (TextView) findViewById(R.id.game_pad_connection_txt);
        // Draws the static value left by an earlier instance; onResourcesLoaded later replaces it
        // with a fresh check.
        updateInjectState(injectActivated);

        titleText = (TextView) findViewById(R.id.tv_title);
        //设置文字标题

        switch (AppUtil.getDeviceBrand()) {
            // Only FANGGE overrides the title; other brands keep the layout's own text.
            case FANGGE:
                titleText.setText(getString(R.string.fanggetitle));
                break;
            default:
                break;
        }

        findViewById(R.id.menu_btn).setOnClickListener(this);
        findViewById(R.id.connect_game_pad_btn).setOnClickListener(this);
        findViewById(R.id.start_inject_server_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn_exit).setOnClickListener(this);
        Locale locale = Locale.getDefault();
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Re-applies the default locale to the resources so strings resolve in the current system
        // language.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        updateConnectionUi();
        GameListPresenter presenter = new GameListPresenter();
        presenter.bind(this, findViewById(R.id.my_game_list));
        // The loading indicator stays up until LoadFinishedRunnable runs 2000 ms later.
        AppUtil.showLoading(this, "正在加载资源...");
        postLoadFinished(2000);
    }

    /**
     * Delay is in milliseconds: 2000 from onCreate, 300 after the about dialog is shown.
     */
    private void postLoadFinished(int delay) {
        AppUtil.postDelayed(new LoadFinishedRunnable(this), delay);
    }

    /**
     * The lock is only held while the task is handed off, not while it runs. Steps seen here are
     * 1, from onResourcesLoaded, and 3, from permission results 10087 and 10088.
     */
    final synchronized void runInjectStep(int step) {
        AppUtil.runInBackground(new InjectStepRunnable(this, step));
    }

    /**
     * Posts to the UI thread, so it can be called from background work such as the status callback
     * in call().
     */
    private void updateInjectState(boolean activated) {
        AppUtil.runOnUi(new InjectStateRunnable(this, activated));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * With no bleConnection, the first block marks the pad disconnected and sets connectionState
     * to DISCONNECTED, so the else branch then runs and writes the same values again. With
     * CONNECTED, a live connection and a device, the text shows "connected" plus the device name
     * on a new line. If CONNECTED but the connection or device is null, it returns early and
     * leaves the previous UI and gamepadConnected as they were.
     */
    final void updateConnectionUi() {
        if (AppUtil.bleConnection == null) {
            gamePadConnectionTxt.setText(getString(R.string.game_pad_unconnected));
            gamePadConnectionTxt.setTextColor(Color.GRAY);
            connectGamePadBtn.setText(R.string.connected_buletooth);
            connectGamePadBtn.setTextColor(Color.GRAY);
            gamepadConnected = false;
            connectionState = KeyboardService.ConnectionState.DISCONNECTED;
        }
        if (connectionState == KeyboardService.ConnectionState.CONNECTED) {
            if (AppUtil.bleConnection == null || AppUtil.bleConnection.getDevice() == null) {
                return;
            }
            gamePadConnectionTxt.setText(getString(R.string.connected) + "\n" + AppUtil.bleConnection.getDevice().getName());
            gamePadConnectionTxt.setTextColor(Color.BLACK);
            connectGamePadBtn.setText(R.string.connected);
            connectGamePadBtn.setTextColor(Color.WHITE);
            gamepadConnected = true;
        } else {
            gamePadConnectionTxt.setText(getString(R.string.game_pad_unconnected));
            gamePadConnectionTxt.setTextColor(Color.GRAY);
            connectGamePadBtn.setText(R.string.connected_buletooth);
            connectGamePadBtn.setTextColor(Color.GRAY);
            gamepadConnected = false;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int eventSource = event.getSource();
        //noinspection RedundantIfStatement
        if (eventSource == InputDevice.SOURCE_JOYSTICK) {
            return true;
        } else {
            return super.onGenericMotionEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtil.logDebug("HomeActivityV", "resume");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Starts the foreground-app monitor again on every resume with a new main-thread Handler;
        // onDestroy stops it.
        TopAppMonitor.getInstance(this).start(this, new Handler(), getPackageName());
        // Only connection mode 1 rescans for bonded devices on resume.
        if (AppUtil.bleConnection != null && AppUtil.bleConnection.getConnectMode() == 1) {
            AppUtil.bleConnection.scanBound();
        }
        // The floating overlay is shut down whenever the home screen is visible; onTopAppChanged
        // starts it again when the game comes to the front.
        stopFloatingService();
        // Guide steps are added on every resume in this order: menu button, start button, connect
        // button, then the USB state pair.
        GuideOverlay.getInstance().addStepWithView(findViewById(R.id.menu_btn_exit), getString(R.string.menu_button_tips));
        GuideOverlay.getInstance().addStepWithView(startInjectServerBtn, getString(R.string.developer_tips));
        GuideOverlay.getInstance().addStepWithView(connectGamePadBtn, getString(R.string.connect_button_tips));
        GuideOverlay.getInstance().addStep(getString(R.string.usb_tips), findViewById(R.id.usbstate1), findViewById(R.id.usbstate2));
    }

    /**
     * 延迟扫描当前窗口中的视图
     */
    final void scheduleViewScan() {

        // After 10 ms FeedbackViewScanRunnable scans the windows; scanWindowViews calls back here
        // while fewer than two window roots exist, so this polls until the feedback dialog's
        // window appears.
        AppUtil.postDelayed(new FeedbackViewScanRunnable(this), 10);

    }

    /**
     * Walks the tree depth-first and recurses into every ViewGroup. For leaf views it hides and
     * unchecks checkboxes, adopts an EditText whose hint contains "..." as the feedback box with a
     * 10-character rule, and disables a send button while that box holds fewer than 10 characters.
     * The button branch relies on the edit text having been found earlier in the same walk. The
     * result is always false and the recursive results are ignored.
     */
    private boolean scanViewTree(View view) {
        ViewGroup vg = (ViewGroup) view;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v2 = vg.getChildAt(i);
            if (v2 instanceof ViewGroup) {
                this.scanViewTree(v2);
            } else {
                AppUtil.logInfo("sub-view:" + v2.toString());
                if (v2 instanceof TextView) {
                    if (((TextView) v2).getText().toString().contains("反馈")) {
                        AppUtil.logInfo("找到对话框");
                    }
                }
                if (v2 instanceof CheckBox) {
                    ((CheckBox) v2).setChecked(false);
                    v2.setVisibility(View.GONE);
                    AppUtil.logInfo("禁止截图");
                }
                if (v2 instanceof EditText) {
                    EditText txt = ((EditText) v2);
                    if (txt.getHint().toString().contains("...")) {
                        AppUtil.logInfo("找到编辑框");
                        feedbackEditText = txt;
                        feedbackEditText.setHint("请输入您的反馈，最少10个文字，谢谢!");
                        // InputLengthWatcher gets the edit text; the send button is stored later
                        // as the edit text's tag.
                        txt.addTextChangedListener(new InputLengthWatcher(this, txt));
                    }
                }
                if (v2 instanceof Button) {
                    Button btn = (Button) v2;
                    if (btn.getText().toString().contains("发送")) {
                        AppUtil.logInfo("找到发送按钮");
                        // Stores the button in the edit text's tag, where code holding only the
                        // edit text can reach it.
                        feedbackEditText.setTag(btn);
                        if (feedbackEditText.getText().toString().length() < 10) {
                            btn.setEnabled(false);
                        }
                    }
                }
            }
        }
        return false;
    }

    final void openBluetoothSettings() {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_btn_exit:
                final View v2 = LayoutInflater.from(this).inflate(R.layout.menu, null);

                final PopupWindow pw = new PopupWindow(v2);
                ListView menuList = (ListView) v2.findViewById(R.id.menulist);
                // Items are added as device info, about, and then feedback only for ZHIYOU, so
                // list positions 0, 1 and 2 match the cases in onMenuItemClick.
                List<Map<String, Object>> items = new ArrayList<>();
                Map<String, Object> it1 = new HashMap<>();
                it1.put("img", R.mipmap.menu_ota);
                it1.put("msg", getString(R.string.device_info));
                Map<String, Object> it2 = new HashMap<>();
                it2.put("img", R.mipmap.fankui);
                it2.put("msg", getString(R.string.feedback_string));
                Map<String, Object> it3 = new HashMap<>();
                it3.put("img", R.mipmap.menu_about);
                it3.put("msg", getString(R.string.about_string));

                items.add(it1);
                items.add(it3);
                if (AppUtil.getDeviceBrand() == AppUtil.DeviceBrand.ZHIYOU) {
                    items.add(it2);
                }
                SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.menu_item, new String[]{"img", "msg"}, new int[]{R.id.menu_item_img, R.id.menu_item_msg});
                menuList.setAdapter(adapter);
                menuList.setOnItemClickListener(new PopupItemClickListener(this, pw));
                // Measures the inflated menu once and uses that height per row. With 2 items the
                // popup is twice that height and with 3 items three times; more than 5 items would
                // be capped at 4 rows.
                v2.measure(0, 0);
                int height;
                if (items.size() > 5) {
                    height = v2.getMeasuredHeight() * 4;
                } else {
                    height = v2.getMeasuredHeight() * items.size();
                }
                pw.setWidth(v2.getMeasuredWidth());
                pw.setHeight(height);
                // Focusable so a touch outside or the back key closes the popup.
                pw.setFocusable(true);
                pw.showAsDropDown(view, 0, 0);
                break;
            case R.id.connect_game_pad_btn:
                if (AppUtil.bleConnection == null) {
                    AppUtil.showToast(getString(R.string.serice_not_bind));
                    return;
                }
                // Request code 10086 comes back in onRequestPermissionsResult, which starts the
                // scan/connect choice once location is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10086);
                break;
            case R.id.start_inject_server_btn:
                AppUtil.runInBackground(new ActivationRefreshRunnable(this));
                AppUtil.delay(100);
                // Read right after AppUtil.delay(100). Nothing here waits for
                // ActivationRefreshRunnable itself, so if it is slower the older value of
                // injectActivated decides which dialog appears.
                if (!injectActivated) {
                    // Redraws the inactive state before showing the list of recovery choices.
                    updateInjectState(false);
                    List<String> tips = new ArrayList<>();
                    tips.add("尝试再次激活");
                    tips.add("打开{开发者选项}");

                    // Runnables pair with the tips list by index: the first tip runs
                    // ActivateAgainRunnable, the second DeveloperSettingsRunnable. Both lists must
                    // keep the same length and order.
                    List<Runnable> actions = new ArrayList<>();
                    actions.add(new ActivateAgainRunnable(this));
                    actions.add(new DeveloperSettingsRunnable(this));
                    AppUtil.showListDialog(this, AppUtil.getStr(R.string.warmwarn), tips, actions, "确定");
                } else {
                    updateInjectState(true);
                    // The dialog appends AppUtil.injectVersion to the version message.
                    AppUtil.showDialog(this, getString(R.string.inject_version_title), getString(R.string.inject_version_msg) + AppUtil.injectVersion, null, null, null, null, true);

                    if (injectLoading) {
                        injectServerStateTxt.setText(R.string.inject_openning_loading);
                        mHandler.removeMessages(1);
                        injectLoading = false;
                    }
                }
                break;
        }
    }

    @Override
    public final void onStateEvent(PadStateEvent padStateEvent) {
        Log.d("HomeActivityV", "手柄连接状态更改:2 " + padStateEvent.getButtons());
        // The button state in the event is only logged; the UI is rebuilt from
        // AppUtil.bleConnection and connectionState.
        updateConnectionUi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            long  currentTime = System.currentTimeMillis();
            // Two back presses within 2000 ms exit. With exitTime at 0 the first press always
            // shows the toast; for example, a press at t=10000 sets exitTime, a press at 11500
            // finishes and exits the process, and a press at 12500 would only show the toast
            // again.
            if (currentTime - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.click_again_out), Toast.LENGTH_SHORT).show();
                exitTime = currentTime;
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int request, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (request) {
            case 10086:
                // An empty result, as when the request is interrupted, falls to the break and does
                // nothing.
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        AppUtil.showDialog(this, getString(R.string.prompt), getString(R.string.get_location_fail), null, null, null, null, true);
                    } else {
                        // With location granted, the user chooses between ScanConnectRunnable and
                        // ConnectModeRunnable.
                        AppUtil.showConfirm(this, new ScanConnectRunnable(this), new ConnectModeRunnable(this));
                    }
                    return;
                }
                break;
            case 10087:
            // Both codes continue injection step 3 whatever the grant result; storage request code
            // 1 has no case and is ignored.
            case 10088:
                runInjectStep(3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.logInfo("HomeActivityV is destroy!!!!!!!!!!!");
        TopAppMonitor.getInstance(this).stop();
        // Unbinds only if bind() ran, since unbinding a connection that was never bound throws.
        if (localConnection != null) {
            unbindService(localConnection);
        }
        try {
            unregisterReceiver(injectReceiver);
            unregisterReceiver(topAppReceiver);
            unregisterReceiver(mHomeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Idempotent: a second call returns at once. The connection object is created before
     * bindService so the guard holds even before the service connects.
     */
    public final void bind() {
        if (localConnection != null) {
            return;
        }
        AppUtil.logInfo("start make localBinder");
        Intent intent = new Intent(this, KeyboardService.class);
        intent.setAction("com.caltatec.bluezime.connect");
        localConnection = new BleServiceConnection(this, intent);
        bindService(intent, localConnection, BIND_AUTO_CREATE);
    }

    /**
     * Gamepad key and axis events are not used on this screen.
     */
    @Override
    public final void onKeyEvent(int i, PadKeyEvent padKeyEvent) {

    }

    @Override
    public final void onAxisEvent(int i, PadKeyEvent padKeyEvent) {

    }

    @Override
    public final void onEvent(int i, KeyboardService.ConnectionState connectionState, Object o) {
        AppUtil.logInfo("HomeActivityV===============" + connectionState);
        // Connection events may arrive off the main thread, so StateChangeRunnable applies them on
        // the UI thread.
        this.runOnUiThread(new StateChangeRunnable(this, i, connectionState, o));
    }

    /**
     * Clears the shared floating flag before stopping the service and hiding the keyboard overlay,
     * then resets key testing.
     */
    final void stopFloatingService() {
        AppUtil.floatingActive = false;
        stopService(new Intent(this, FloatingService.class));
        KeyboardFloatView.getInstance(this).hide();
        KeyTestManager.reset();
    }

    @Override
    public final void call(int statusType, Object... info) {
        // Only status type 5 is handled; info[0] must be a Boolean, or the cast throws
        // ClassCastException.
        switch (statusType) {
            case 5:
                updateInjectState((boolean) info[0]);
                break;
        }
    }

    static boolean checkInjectActivated() {
        return AppUtil.isInjectActivated();
    }

    static void onTopAppChanged(HomeActivity activity, String packageName) {
        // Acts only when the package is non-empty, differs from the last one seen, and is not this
        // app. For example, moving from this app to the configured game loads its config and
        // starts the overlay; moving from the game to any other app releases the config and tears
        // the overlay down.
        if (!TextUtils.isEmpty(packageName) && !packageName.equals(AppUtil.topPackage) && !packageName.equals(activity.getPackageName())) {
            AppUtil.topPackage = packageName;
            if (packageName.equals(GameConfig.gamePackage)) {
                GameConfig.load(activity, AppUtil.topPackage);
                activity.startService(new Intent(activity, FloatingService.class));
                if (GameConfig.isFloatEnabled(activity.getApplicationContext())) {
                    KeyboardFloatView.getInstance(activity.getApplicationContext()).show();
                }
                // The call's result is unused; it only makes sure the manager instance exists.
                FloatingWidgetManager.getInstance();
                return;
            }
            GameConfig.release(activity);
            activity.stopFloatingService();
            FloatingWidgetManager.getInstance().dismiss();
            KeyTestManager.reset();
            return;
        }
        // Reached for empty, repeated or own-package values. Recording this app's package here
        // means a later switch back to the game counts as a change again.
        AppUtil.topPackage = packageName;
    }

    static void onResourcesLoaded(HomeActivity activity) {
        // Shown once under the key "bletheninject"; the user is told to connect the device before
        // activating mapping.
        AppUtil.showTipOnce(activity, "bletheninject", "温馨提示",
                "请先连接上王座之后再激活映射", null, "我知道了");
        activity.bind();
        AppUtil.runInBackground(new ServiceInitRunnable(activity));
        // Registers this activity for AppUtil status callbacks, which arrive in call().
        AppUtil.addCallback(activity);
        activity.runInjectStep(1);
        activity.updateInjectState(AppUtil.isInjectActivated());
        // If injection is still inactive, InjectCheckRunnable looks again after 5000 ms.
        if (!AppUtil.isInjectActivated()) {
            AppUtil.postDelayed(new InjectCheckRunnable(activity), 5000);
        }
        try {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Uses request code 1, which onRequestPermissionsResult does not handle.
                ActivityCompat.requestPermissions(activity, PERMISSION_STORAGE, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void startBackgroundTask(HomeActivity activity) {
        new BackgroundTask(activity, new BackgroundTaskCallback(activity)).execute(new Void[0]);
    }

    /**
     * Returns true only if storage write permission is already granted. Otherwise it shows a
     * non-cancelable dialog whose agree action runs StoragePermissionRunnable and returns false,
     * so the caller must not go on with the storage work.
     */
    static boolean checkStoragePermission(HomeActivity activity, String message) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppUtil.showDialog(activity, activity.getString(R.string.permission_storage_tipas), message,
                    new StoragePermissionRunnable(activity), null, activity.getString(R.string.agree_tips),
                    activity.getString(R.string.cancel_string), false);
            return false;
        }
        return true;
    }

    /**
     * Needs AppUtil.bleConnection to be non-null. The devices list is shared by the scan callback,
     * the selection listener and the rescan listener, so all three see the same entries.
     */
    static void showDeviceScanDialog(HomeActivity activity) {
        activity.bleDeviceAdapter = new BleDeviceAdapter(activity);
        List<BleDevice> devices = activity.bleDeviceAdapter.getDevices();
        BluetoothDevice connectedDevice = AppUtil.bleConnection.getConnectedDevice();
        if (connectedDevice != null) {
            // The already connected device goes in first, with fixed RSSI -50 and timestamp 100,
            // so it is listed before any scan result arrives.
            devices.add(new BleDevice(connectedDevice, -50, null, 100L));
        }
        AppUtil.showToast(activity.getString(R.string.scannering));
        // Cancels any BleManager scan still running before the mode-2 scan starts.
        if (BleManager.getInstance().getScanState() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        AppUtil.bleConnection.scanDeviceWithMode2(new DeviceScanCallback(activity, devices));
        AppUtil.showDeviceListDialog(activity, AppUtil.getStr(R.string.btlisttitle),
                new DeviceSelectListener(activity, devices), "关闭", AppUtil.getStr(R.string.scan), activity.bleDeviceAdapter,
                new RescanListener(activity, devices));
    }

    /**
     * 通过反射遍历所有窗口的根视图，查找反馈对话框
     */
    static void scanWindowViews(HomeActivity activity, Activity target) {
        // Reads the private mGlobal field of WindowManagerImpl and then its mViews list of window
        // root views through reflection. Fewer than two roots means only the activity window
        // exists and the feedback dialog is not shown yet, so the scan is scheduled again. Any
        // reflection failure is caught and printed, and the scan stops.
        Object windowManager = target.getSystemService(Context.WINDOW_SERVICE);
        try {
            Field globalField = Class.forName("android.view.WindowManagerImpl").getDeclaredField("mGlobal");
            globalField.setAccessible(true);
            Object global = globalField.get(windowManager);
            Field viewsField = global.getClass().getDeclaredField("mViews");
            viewsField.setAccessible(true);
            Object views = viewsField.get(global);
            if (views instanceof ArrayList) {
                ArrayList viewList = (ArrayList) views;
                AppUtil.logInfo("viwsize:" + viewList.size());
                if (viewList.size() < 2) {
                    activity.scheduleViewScan();
                    return;
                }
                for (View view : (ArrayList<View>) viewList) {
                    activity.scanViewTree(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void openDeveloperSettings(HomeActivity activity) {
        try {
            // Opens the system developer settings screen by explicit component; if it cannot be
            // started, the exception is caught and printed.
            ComponentName name = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
            Intent intent = new Intent();
            intent.setComponent(name);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions follow the item order built in onClick: 0 is device info and needs a CONNECTED
     * pad, 1 is about, and 2 is feedback, which only exists for ZHIYOU.
     */
    static void onMenuItemClick(HomeActivity activity, int position) {
        if (position == 0) {
            if (connectionState != KeyboardService.ConnectionState.CONNECTED) {
                AppUtil.showMessage(activity, activity.getString(R.string.connect_device_please));
                return;
            }
            activity.startActivity(new Intent(activity, DevInfoActivity.class));
            return;
        }
        if (position == 1) {
            AppUtil.showDialog(activity, activity.getString(R.string.about),
                    new StringBuilder().append(activity.getString(R.string.msg_version_description))
                            .append(VersionUtil.getVersionName(activity))
                            .append(AppUtil.isTemporaryVersion
                                    ? "【临时版】固件升级：强制升级+OTA升级Log记录"
                                    : "").toString(), null, null, "确定", "退出", true);
            // Runs the load-finished step again after 300 ms.
            activity.postLoadFinished(300);
            return;
        }
        if (position == 2) {
            // The "idkey" entry from the "ini" preferences, defaulting to an empty string, goes
            // along with the feedback as a parameter.
            String idKey = (String) AppUtil.getPref(activity, "ini", "idkey", String.class, "");
            AppUtil.logInfo("idkey:" + idKey);
            AppUtil.putParam("idkey", idKey);
            new PgyerFeedbackManager.PgyerFeedbackBuilder().setShakeInvoke(false)
                    .setDisplayType(PgyerFeedbackManager.TYPE.DIALOG_TYPE).setColorDialogTitle("#ffffff")
                    .setColorTitleBg("#00ff00").setBarBackgroundColor("#aa0000ff").setBarButtonPressedColor("#FF0000")
                    .setColorPickerBackgroundColor("#FF0000").setMoreParam("baseinfo", AppUtil.getBaseInfo())
                    .builder().invoke();
            // The feedback SDK shows its own dialog window, which the scan then finds so the
            // 10-character rule can be applied.
            activity.scheduleViewScan();
        }
    }

    /**
     * 填充手柄名称与对应型号
     */
    static void fillDeviceModels(Map map, List list) {
        // The list receives the three model names, and the map sends each device display name to
        // the list of models it matches; several names share a model, such as CJ007-A or
        // CJ007-GX2.
        list.add("CJ007");
        list.add("K100");
        list.add("P200");
        List gamesirX1 = new ArrayList<>();
        List gamesirX2 = new ArrayList<>();
        List cj007A = new ArrayList<>();
        List deluxS2 = new ArrayList<>();
        List gamesirZ1 = new ArrayList<>();
        List gamesirZ2 = new ArrayList<>();
        List mingpinKbox = new ArrayList<>();
        List powkiddyKbox = new ArrayList<>();
        List powkiddy = new ArrayList<>();
        List newgameK100 = new ArrayList<>();
        List newgameP200 = new ArrayList<>();
        gamesirX1.add("CJ007-GX1");
        map.put("Gamesir-X1", gamesirX1);
        gamesirX2.add("CJ007-GX2");
        map.put("Gamesir-X2", gamesirX2);
        cj007A.add("CJ007-A");
        cj007A.add("CJ007-KY");
        cj007A.add("CJ007-KY2");
        map.put("CJ007-A", cj007A);
        deluxS2.add("CJ007-GX2");
        map.put("DELUX-S2", deluxS2);
        gamesirZ1.add("CJ007-GZ1");
        map.put("Gamesir-Z1", gamesirZ1);
        gamesirZ2.add("CJ007-GZ2");
        map.put("Gamesir-Z2", gamesirZ2);
        mingpinKbox.add("CJ007-A");
        map.put("mingpin KBOX", mingpinKbox);
        powkiddyKbox.add("CJ007-A");
        map.put("powkiddy KBOX", powkiddyKbox);
        powkiddy.add("CJ007-pd");
        map.put("powkiddy", powkiddy);
        newgameK100.add("K100");
        map.put("Newgame K100", newgameK100);
        newgameP200.add("P200");
        map.put("Newgame P200", newgameP200);
    }

    static void startWorkerThread(HomeActivity activity) {
        // The callback is set before start() so it is in place before the thread runs.
        WorkerThread thread = new WorkerThread(activity);
        thread.setCallback(new WorkerCallback(activity));
        thread.start();
    }

    /**
     * Inner class, so it can call the activity's stopService. Registered in onCreate for
     * ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Log.i("HomeReceiver", "reason: " + reason);

                // A short Home press hides the overlay and widgets and stops the service. Unlike
                // stopFloatingService, it leaves AppUtil.floatingActive as it is and calls hideAll
                // rather than dismiss. The other reasons are only logged.
                if ("homekey".equals(reason)) {
                    // 短按Home键
                    Log.i("HomeReceiver", "homekey");
                    stopService(new Intent(HomeActivity.this, FloatingService.class));
                    FloatingWidgetManager.getInstance().hideAll();
                    KeyboardFloatView.getInstance(HomeActivity.this).hide();
                    KeyTestManager.reset();

                } else if ("recentapps".equals(reason)) {
                    // 长按Home键 或者 activity切换键
                    Log.i("HomeReceiver", "long press home key or activity switch");

                } else if ("lock".equals(reason)) {
                    // 锁屏
                    Log.i("HomeReceiver", "lock");

                } else if ("assist".equals(reason)) {
                    Log.i("HomeReceiver", "assist");

                }
            }
        }
    }
}
