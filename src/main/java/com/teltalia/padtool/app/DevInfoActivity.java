/*
 * Shows the connected BLE pad's firmware details and drives three actions: loading a newer
 * firmware image, switching the MCU between its A and B images, and opening the key test screen.
 * onCreate starts a BleUpdater whose results reach update() and then the handler, and shows a
 * 30-second connecting countdown. switchToMCU sends a six-byte command and registers mcuListner. A
 * matching reply marks the switch done, and otherwise a one-second watchdog gives up after 30
 * ticks. The fields mcuState, mcuCountdown, updateSucess, worker and timer are read and written
 * from the UI thread, the timer thread and short-lived worker threads.
 */
package com.teltalia.padtool.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;

import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.BaseTask;
import com.teltalia.padtool.util.BleUpdater;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DevInfoActivity extends BaseActivity implements BleUpdater.UpdateListener {

    Timer timer;
    /**
     * Counts down the connecting label. countdown is a compile-time constant, so reading it above
     * its declaration still gives 30.
     */
    int secondsLeft = countdown;
    /**
     * Watchdog ticks left for an MCU switch. It is reset to countdown when a switch starts, on
     * timeout and on success.
     */
    int mcuCountdown = countdown;
    static final int countdown = 30;
    BleUpdater ble;
    BaseTask task;
    OtaUpdateDialog otaDialog;
    String newVer;
    String mcuVer;
    String imageType;
    /**
     * Zero when idle; during an A/B switch it holds the command byte sent.
     */
    int mcuState;
    /**
     * Set by the worker once the MCU answers, so the watchdog stops counting down.
     */
    boolean updateSucess = false;
    private Handler handler;
    /**
     * Thread started by mcuListner on a reply. The watchdog and onDestroy interrupt it.
     */
    Thread worker;
    long startTime;
    int progress;
    int retryCount;

    String errorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switchactivity);

        AppUtil.prepare();
        timer = new Timer();
        handler = new UpdateHandler(this);
        // The updater wraps the current GATT connection. addNotify routes BLE notifications to it,
        // and because listener is this, its results come back through update().
        ble = new BleUpdater(getApplicationContext(),
                AppUtil.bleConnection.getBleGatt());
        ble.listener = this;
        ble.start();
        AppUtil.bleConnection.addNotify(ble);
        AppUtil.showProgress(DevInfoActivity.this, "[" + secondsLeft
                + getString(R.string.das1));
        // Ticks every second after a 1 s delay on the timer thread. The label is redrawn through
        // handler until the pad's image type is read (UpdateHandler then closes it); the task
        // cancels itself then or once secondsLeft reaches 0, which closes the label (not timer,
        // which a later switchToMCU points at its watchdog).
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final int left = --secondsLeft;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageType != null) {
                            return;
                        }
                        if (left == 0) {
                            AppUtil.dismissLoading();
                        } else {
                            AppUtil.showProgress(DevInfoActivity.this, "[" + left + getString(R.string.das1));
                        }
                    }
                });

                if (secondsLeft == 0 || imageType != null) {
                    cancel();
                }
            }
        }, 1000, 1000);

        // After 30 s, if a device is still connected, the image type the updater reports is posted
        // through handler as a toast.
        AppUtil.runDelayed(new TimerTask() {

            @Override
            public void run() {
                if (AppUtil.bleConnection.getConnectedDevice() == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showToast(DevInfoActivity.this, ble.getImageType());
                    }
                });
            }
        }, 1000 * 30);

        // Lets the activity close itself when the connection callback reports -1 (see
        // deviceListener). It is removed again in onDestroy.
        AppUtil.addCallback(deviceListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever Timer is current, either the countdown or a switch watchdog, then
        // unregisters both BLE listeners so neither outlives the activity.
        timer.cancel();
        AppUtil.bleConnection.removeNotify(ble);
        AppUtil.bleConnection.removeNotify(mcuListner);
        AppUtil.removeCallback(deviceListener);
        if (worker != null) {
            if (worker.isAlive()) {
                worker.interrupt();
            }
        }
    }

    /**
     * 跳转到ota
     */
    public void switchToOTA(View v) {

        // Shows the MCU version, the current image type and newVer, plus an error line when
        // errorInfo is set. Its buttons open UpdateModeActivity, load from the SD card, or load
        // from assets.
        otaDialog = new OtaUpdateDialog(this);
        otaDialog.show();
        otaDialog.setFirmwareText(mcuVer);
        otaDialog.setImageText(ble.getImageType());
        otaDialog.setUpdateImageText(newVer);

        if (errorInfo != null) {
            otaDialog.setErrorText(getString(R.string.dasq1) + errorInfo);
        }
        otaDialog.findViewById(R.id.otgupdate2).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevInfoActivity.this, UpdateModeActivity.class);
                startActivity(intent);
            }
        });
        otaDialog.findViewById(R.id.getfromotafromlocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23+ the SD-card load waits for the storage permission. Request code 11111
                // is picked up in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(permission, 11111);
                } else {
                    loadFirmwareFiles(false);
                }
            }
        });
        otaDialog.findViewById(R.id.getfromotafromnet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The assets load needs a connected device, because loadFirmwareFiles matches file
               // names against the device name.
               if (AppUtil.bleConnection.isConnected()) {
                    loadFirmwareFiles(true);
                } else {
                    AppUtil.showDialog(DevInfoActivity.this, getString(R.string
                            .warmwarn), getString(R.string.upgradecontecterr));
                }
            }
        });

    }


    /**
     * 从assets或SD卡目录读取固件, 找到比当前MCU版本新的另一分区镜像后开始加载
     **/
    final void loadFirmwareFiles(boolean pathtype) {
        try {
            String path;
            String[] fileNames;
            // An empty path lists the root of the app's assets.
            if (pathtype) { // 从assets目录
                path = "";
                fileNames = getAssets().list(path);
            } else {    // 从SD卡目录
                path = "/sdcard/Zhiwan/";
                File file = new File(path);

                // A missing folder or a failed listing returns with no dialog, unlike the no-match
                // case below.
                if (!file.exists()) return;

                File[] files = file.listFiles();
                if (files == null) return;

                fileNames = new String[files.length];

                for (int i = 0; i < files.length; i++) {
                    fileNames[i] = files[i].getName();
                }
            }

            // Takes the first matching file in listing order, not the newest. For example,
            // "v05_K1_A_x.bin" splits into ["v05","K1","A","x.bin"]. With a device name containing
            // "K1", version = 5, and with mcuVer "0412", curVersion = 4. Since 4 < 5, the file is
            // chosen.
            for (String name : fileNames) {
                String split[] = name.split("_", -1);
                if (split.length >= 2) {
                    if (AppUtil.bleConnection.getConnectedDevice().getName().contains(split[1])) {
                        try {
                            int version = Integer.parseInt(split[0].substring(1, 3));
                            int curVersion = Integer.parseInt(mcuVer.substring(0, 2));
                            if (curVersion < version) {
                                // Loads the image for the other partition: on image A,
                                // "v05_K1_A_x.bin" becomes path + "v05_K1_B_x.bin".
                                if (ble.getImageType().equals("A")) {
                                    ble.loadImage(path + name.replace("_A_", "_B_"), pathtype);
                                } else {
                                    ble.loadImage(path + name.replace("_B_", "_A_"), pathtype);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no newer image was found. The hint about choosing an image path is added
        // only for the SD-card source.
        AppUtil.showDialog(this, AppUtil.getResString(R.string.warmwarn)
                , getString(R.string.not_have_image) + (!pathtype ? getString(R.string
                        .tips_choose_image_path) : ""));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 11111 comes only from the local-file button in switchToOTA. The SD-card load
        // then runs without reading grantResults.
        if (requestCode == 11111) {
            loadFirmwareFiles(false);
        }
    }

    public void switchToMCU(View v) {
        // A switch needs a known MCU version and a live GATT connection.
        if (mcuVer == null || AppUtil.bleConnection.getBleGatt() == null) {
            AppUtil.showDialog(this, AppUtil.getResString(R.string.warmwarn)
                    , AppUtil.getResString(R.string.switchmcuvergetfail));
            return;
        }
        // A firmware update (1) or a switch (0x21, 0x27) in progress blocks another switch.
        if (mcuState != 0) {
            AppUtil.showDialog(this, AppUtil.getResString(R.string.warmwarn)
                    , AppUtil.getResString(R.string.switchmcufirbt));
            return;
        }
        mcuCountdown = countdown;
        updateSucess = false;
        // The listener is registered before the command is sent, so an early reply is not missed.
        AppUtil.bleConnection.addNotify(mcuListner);
        // A cancelled Timer cannot schedule again, so each switch gets a new one; the countdown's
        // timer stops here.
        timer.cancel();
        timer = new Timer();
        // Starts at once and ticks every second. From 30, the 30th tick brings mcuCountdown to 0,
        // about 29 s in. Then it reports the timeout, interrupts any worker, stops itself,
        // unregisters mcuListner and resets the state so another switch can start.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (!updateSucess){
                    if (--mcuCountdown <= 0) {
                        AppUtil.showDialog(DevInfoActivity.this, AppUtil.getResString(R.string.err), AppUtil.getResString(R
                                .string.erupdatstime));

                        if (worker != null) {
                            worker.interrupt();
                        }
                        timer.cancel();
                        AppUtil.bleConnection.removeNotify(mcuListner);
                        mcuCountdown = countdown;
                        mcuState = 0;
                    }
                }
            }
        }, 0, 1000);
        AppUtil.showProgress(DevInfoActivity.this, getString(R.string
                .readingupdate));

        // The command is sent off the UI thread. The two commands differ only in their fourth
        // byte, which is also stored in mcuState.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] cmd;
                // Any imageType other than "A", including null, sends the 0x21 command. mcuState
                // keeps the command byte sent.
                if ("A".equals(imageType)) {
                    //切换为B模式
                    mcuState = 0x27;
                    cmd = new byte[]{0x33, (byte) 0xAA, 0x55, 0x27, 0x01, (byte) 0xFF};
                } else {
                    //切换为A模式
                    mcuState = 0x21;
                    cmd = new byte[]{0x33, (byte) 0xAA, 0x55, 0x21, 0x01, (byte) 0xFF};
                }
                AppUtil.bleConnection.sendCommand(cmd);
            }
        }).start();
    }

    /**
     * On API 23+ without overlay permission, a confirm dialog is shown. Answer 1 opens the system
     * overlay settings with request 789, and the test starts from onActivityResult instead of
     * here.
     */
    public void switchToTest(View os){
        boolean canTest = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                AppUtil.showConfirmDialog(this, getString(R.string.folat_title), getString(R.string.key_mouse_test_prompt),
                        new AppUtil.Callback() {
                            @Override
                            public void call(int ret, Object... args) {
                                if( ret == 1 )
                                {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    startActivityForResult(intent, 789);
                                }
                            }
                        });

                canTest = false;
            }
        }
        if( canTest )
        {
            Intent intent = new Intent(this, DeviceTestActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {//根据上面发送过去的请求码来辨别是哪一个intent
            case 789:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Permission is re-checked after returning from settings. If it is still
                    // missing, a failure toast is shown.
                    if (Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(this, DeviceTestActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                AppUtil.showToast(this, getString(R.string.foat_fail));
                break;
        }
    }

    AppUtil.Callback deviceListener = new AppUtil.Callback() {
        @Override
        public void call(int ret, Object... args) {
            // A ret of -1 closes the activity; any other value is ignored.
            if (ret == -1){
                finish();
            }
        }
    };

    KeyboardService.DataListener mcuListner = new KeyboardService.DataListener() {
        @Override
        public void onData(int ret, final byte[] data) {
            // Only packets whose first byte is 0x03 count as the MCU's answer.
            if (data[0] != 0x03) {
                return;
            }
            if (data.length > 1) {
                // Packets whose second byte equals one of the switch command bytes are skipped.
                if (data[1] == 0x27 || data[1] == 0x21) {
                    return;
                }
            }

            // While a worker is still running, further replies are dropped, so one reply burst
            // finishes the switch once.
            if (worker != null) {
                if (worker.isAlive()) return;
            }

            worker = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Stops listening and stops the watchdog first, so it cannot raise a timeout
                    // after success. It then clears mcuState so a new switch is allowed.
                    AppUtil.bleConnection.removeNotify(DevInfoActivity.this.mcuListner);

                    timer.cancel();
                    mcuCountdown = countdown;
                    mcuState = 0;
                    updateSucess = true;
                    AppUtil.showProgress(DevInfoActivity.this,
                            DevInfoActivity.this.getString(R.string.swathcver));
                }
            });
            worker.start();
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public final void update(int what, int arg1, int arg2, Object obj) {
        // Packs the updater's four callback values into a Message so UpdateHandler processes them
        // in order on its own thread.
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        handler.sendMessage(message);
    }

    // MCU版本号后半部分可能是十进制或十六进制
    private void checkMcuVersion() {
        if (mcuVer != null) {
            try {
                Integer.parseInt(mcuVer.substring(2));
            } catch (Exception e) {
                AppUtil.log("MCU is 16 radix");
                Integer.parseInt(mcuVer.substring(2), 16);
            }
            Integer.parseInt(mcuVer.substring(0, 2));
            StringBuilder builder = new StringBuilder();
            if (!builder.toString().isEmpty()) {
                AppUtil.showDialog(this, AppUtil.getResString(R.string.warmwarn),
                        builder.toString());
            }
        }
    }
}
