/*
 * A static hub shared by every screen. It holds global state (the pad connection, screen size,
 * inject flags, current activity), thin wrappers over SharedPreferences tables and Toasts,
 * AlertDialogs for activities, PopupManager views for use over a game, and a message bus of
 * Callbacks and EventListeners. Nearly every UI-facing method goes through runOnUi, so it can be
 * called from any thread. init has to run after currentActivity is set, because it takes the
 * application context from it; until then context() falls back to the activity, which may be null.
 */
package com.teltalia.padtool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.widget.PopupManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.support.ChunkBuffer;
import app.support.DisplayUtils;
import app.support.Logger;
import app.support.RemoteLogger;

/**
 * Shared state and helpers of the app: logging, threads, preference tables, strings, toasts,
 * dialogs and the message bus between the screens.
 */
public final class AppUtil {
    private static final String TAG = "PadTool";

    /**
     * Status callback, registered with addCallback. sendMessage calls it with the message code and
     * its object; -1 means the device is gone.
     */
    public interface Callback {
        void call(int ret, Object... args);
    }

    /**
     * Event listener, registered with addEventListener, and the callback of showInputDialog: code 2
     * carries the List of entered values, other codes come through sendMessage.
     */
    public interface EventListener {
        void onEvent(int code, Object value);
    }

    public enum DeviceBrand {
        FANGGE, ZHIYOU, MOGUXIA
    }

    /** The pad connection of the bound KeyboardService; null until it is bound. */
    public static KeyboardService.BleConnection bleConnection;
    /** Screen size in px; 0 while unknown. */
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetX;
    public static boolean initialized;
    public static boolean floatingActive;
    public static boolean isTemporaryVersion;
    /**
     * Set by StartVrTask before it works; MGXHomeActivity ignores game taps while it is true.
     */
    public static boolean loadingGame;
    /** Set when the inject server announces its start ("start_inject_server"). */
    public static boolean injectServerStarted;
    /** Set from the inject server's "inject_version" broadcast; null until it has answered. */
    public static String injectVersion;
    public static String topPackage;
    public static String deviceModel;
    public static Activity currentActivity;
    public static Context appContext;

    /**
     * Copy-on-write lists let sendMessage iterate while a callback adds or removes itself, without
     * ConcurrentModificationException. Each pass sees the list as it was when the pass began.
     */
    private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private static final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each listener to its input dialog view, so dismissInputDialog can find the popup to
     * remove.
     */
    private static final Map<EventListener, View> inputDialogs = new HashMap<>();
    /**
     * Insertion-ordered, so getBaseInfo lists params in the order they were first put. A repeated
     * key keeps its first position and takes the new value.
     */
    private static final Map<String, String> params = new LinkedHashMap<>();
    /**
     * The one progress dialog that showProgress reuses; null when none is open.
     */
    private static ProgressDialog progressDialog;

    public static void init() {
        // Throws NullPointerException if called before currentActivity is set.
        appContext = currentActivity.getApplicationContext();
        // The temporary version (its log lines also go to RemoteLogger) is the system property
        // "padtool.temporary"; off unless it is "true".
        isTemporaryVersion = Boolean.getBoolean("padtool.temporary");
    }

    /**
     * Readies the dialogs for a new screen: a progress left open by the screen before is closed.
     */
    public static void prepare() {
        dismissLoading();
    }

    /**
     * The brand whose home is shown, from the "brand" entry of the "ini" table (a DeviceBrand
     * name); FANGGE when none is stored.
     */
    public static DeviceBrand getDeviceBrand() {
        Context context = context();
        // With neither appContext nor currentActivity there is no table to read, so FANGGE
        // applies.
        String brand = context == null ? null : (String) getPref(context, "ini", "brand", String.class, null);
        // valueOf needs an exact enum name; any other stored text throws IllegalArgumentException.
        return brand == null ? DeviceBrand.FANGGE : DeviceBrand.valueOf(brand);
    }

    public static boolean isInjectActivated() {
        // Activated is stricter than started: only a version answer counts, and
        // injectServerStarted is not consulted.
        return injectVersion != null;
    }

    public static boolean isInjectServerStarted() {
        return injectServerStarted;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void exitApp() {
        if (currentActivity != null) {
            // The activity is finished first, then the process is killed at once, so nothing still
            // queued on the main thread runs.
            currentActivity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    private static Context context() {
        // Prefers the application context, which outlives screens; before init it falls back to
        // the current activity, which may also be null.
        return appContext != null ? appContext : currentActivity;
    }

    // ---- logging

    /**
     * Logs through app.support.Logger; the temporary version also sends the line to RemoteLogger.
     */
    public static void log(String msg) {
        Logger.info(TAG, msg);
        if (isTemporaryVersion) {
            RemoteLogger.getInstance().enqueue(msg);
        }
    }

    public static void logInfo(String msg) {
        log(msg);
    }

    /**
     * Errors go straight to android.util.Log instead of Logger, but reach RemoteLogger the same
     * way log does.
     */
    public static void logError(String msg) {
        Log.e(TAG, msg);
        if (isTemporaryVersion) {
            RemoteLogger.getInstance().enqueue(msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String currentTimestamp() {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe; the
        // pattern uses a 24-hour clock and milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    // ---- threads

    /**
     * Blocks the calling thread; an interrupt only ends the wait early.
     */
    public static void sleep(int ms) {
        // The caught interrupt is not re-asserted, so Thread.interrupted() reads false afterwards.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // ends the wait
        }
    }

    public static void delay(int ms) {
        sleep(ms);
    }

    public static void runInBackground(Runnable runnable) {
        // Each call starts a new, unpooled thread.
        new Thread(runnable).start();
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUi(Runnable runnable) {
        // On the main thread the runnable has finished before this returns. From any other thread
        // it runs later, so the caller's next lines may run first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, int ms) {
        // Always posts, even from the main thread, so the delay holds; ms counts from this call.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
    }

    public static void runDelayed(Runnable runnable, int ms) {
        postDelayed(runnable, ms);
    }

    // ---- callbacks and events

    public static void addCallback(Callback callback) {
        // contains uses equals, so an object added twice is kept once and gets each message once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public static void addEventListener(EventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public static void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
        // Also forgets the input dialog view kept for the listener, but the popup itself stays on
        // screen; dismissInputDialog removes both.
        inputDialogs.remove(listener);
    }

    /**
     * Hands what and obj to every registered Callback and EventListener, on the main thread.
     */
    public static void sendMessage(final int what, final Object obj) {
        // Delivery order is all Callbacks first, then all EventListeners, each in registration
        // order. obj reaches call as its single vararg element, args[0].
        runOnUi(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : callbacks) {
                    callback.call(what, obj);
                }
                for (EventListener listener : eventListeners) {
                    listener.onEvent(what, obj);
                }
            }
        });
    }

    // ---- preferences: SharedPreferences tables by name

    /**
     * Stores a Boolean or Integer as such and anything else as its String; written at once.
     */
    public static boolean putValue(Context context, String table, String key, Object value) {
        // MODE_PRIVATE makes the table file readable only by this app.
        SharedPreferences.Editor editor = context.getSharedPreferences(table, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // A null value goes through putString(null), which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit writes synchronously and returns whether it succeeded, so a caller on the main
        // thread waits for the disk.
        return editor.commit();
    }

    public static void putPreference(Context context, String table, String key, String value) {
        putValue(context, table, key, value);
    }

    public static void writeConfigEntry(Context context, String table, String key, String value) {
        putValue(context, table, key, value);
    }

    public static void writeSetting(Context context, String table, String key, boolean value) {
        putValue(context, table, key, value);
    }

    public static void removeValue(Context context, String table, String key) {
        // The removal is also committed synchronously.
        context.getSharedPreferences(table, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Reads key as type (boolean, int or String); def when the key is not stored.
     */
    public static Object getPref(Context context, String table, String key, Class type, Object def) {
        SharedPreferences sp = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        // Checking contains first makes a missing key return def instead of the typed fallbacks
        // below (false, 0, null).
        if (!sp.contains(key)) {
            return def;
        }
        if (type == boolean.class || type == Boolean.class) {
            return sp.getBoolean(key, false);
        }
        if (type == int.class || type == Integer.class) {
            return sp.getInt(key, 0);
        }
        // Any other type, String included, is read as a String. A key stored with a different type
        // makes the typed getter throw ClassCastException.
        return sp.getString(key, null);
    }

    public static Object getSetting(Context context, String table, String key, Class type, Object def) {
        return getPref(context, table, key, type, def);
    }

    public static Object getValue(Context context, String table, String key, Class type, Object def) {
        return getPref(context, table, key, type, def);
    }

    /**
     * Adds a key/value to the base info sent with feedback.
     */
    public static void putParam(String key, String value) {
        params.put(key, value);
    }

    public static String getBaseInfo() {
        // Builds one line shaped like "maker model, Android release, BRAND, {k=v, ...}"; the map
        // prints in insertion order.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", " + getDeviceBrand() + ", " + params;
    }

    // ---- strings, bytes, files

    public static String getString(int resId) {
        // Throws NullPointerException when context() is null, that is, before init with no current
        // activity.
        return context().getString(resId);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String getStr(int resId) {
        return getString(resId);
    }

    /**
     * MD5 of the text as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte is masked to 0..255 and printed as two digits, so 0x0A gives "0a" and -1
            // gives "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform has to provide MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Low 8 bits of the sum of all bytes.
     */
    public static byte checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            // Bytes are signed, so 0xFF adds -1 and the int sum can go negative; only its low byte
            // is kept. Example: {0x01, 0xFF, 0x02} sums to 2 and returns 0x02.
            sum += b;
        }
        return (byte) sum;
    }

    /**
     * Frames data for the pad: 0xA5, the whole frame length, data, then the checksum of the bytes
     * before it (the frame IntervalWriteClickListener builds by hand).
     */
    public static byte[] buildPacket(byte[] data) {
        ChunkBuffer buffer = new ChunkBuffer();
        buffer.append((byte) 0xA5);
        // The length also counts the header, length and checksum bytes: 4 data bytes give 7. More
        // than 252 data bytes wrap in the byte cast.
        buffer.append((byte) (data.length + 3));
        buffer.add(data);
        // The checksum covers everything appended so far (0xA5, the length and the data) but not
        // itself.
        buffer.append(checksum(buffer.toByteArray()));
        return buffer.toByteArray();
    }

    /**
     * The file's bytes; null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        // try-with-resources closes the stream on success and on failure alike.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at the end of the file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            logError("readFile " + path + ": " + e);
            return null;
        }
    }

    public static void writeFile(String path, byte[] data) {
        // Creates or truncates the file. A failure is only logged, and the caller is not told.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            logError("writeFile " + path + ": " + e);
        }
    }

    // ---- toasts

    public static void showToast(String msg) {
        showToast(context(), msg, false);
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    public static void showToast(final Context context, final String msg, final boolean longTime) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A new Toast is made on the UI thread on each call; earlier ones are not
                // cancelled.
                Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toast(String msg) {
        showToast(msg);
    }

    public static void showMessage(String msg) {
        showToast(msg);
    }

    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, String msg, boolean longTime) {
        showToast(context, msg, longTime);
    }

    // ---- dialogs of the screens (AlertDialog on the given activity)

    private static DialogInterface.OnClickListener onClick(final Runnable action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null action still gets a listener, so the button exists and only closes the
                // dialog.
                if (action != null) {
                    action.run();
                }
            }
        };
    }

    public static void showDialog(Context context, String title, String msg) {
        // Cancelable, with one default OK button and no actions.
        showDialog(context, title, msg, null, null, null, null, true);
    }

    /**
     * ok runs from the okText button ("确定" when null); the cancel button shows only with a
     * cancelText. Either Runnable may be null.
     */
    public static void showDialog(final Context context, final String title, final String msg, final Runnable ok,
                                  final Runnable cancel, final String okText, final String cancelText,
                                  final boolean cancelable) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // cancelable decides whether back can close the dialog. The positive button is
                // always present; the negative one only with a cancelText.
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                        .setCancelable(cancelable).setPositiveButton(okText != null ? okText : "确定", onClick(ok));
                if (cancelText != null) {
                    builder.setNegativeButton(cancelText, onClick(cancel));
                }
                builder.show();
            }
        });
    }

    /**
     * Asks how to connect the pad: scan runs from "扫描连接", mode from "连接模式".
     */
    public static void showConfirm(Context context, Runnable scan, Runnable mode) {
        // Both buttons carry actions here: scan on the positive button and mode on the negative
        // one.
        showDialog(context, "连接手柄", "请选择连接方式", scan, mode, "扫描连接", "连接模式", true);
    }

    /**
     * The callback gets 1 when confirmed and 0 when cancelled.
     */
    public static void showConfirmDialog(final Context context, final String title, final String msg,
                                         final Callback callback) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The answer travels as ret itself, with no args. Closing by back
                                // calls the callback with nothing.
                                callback.call(1);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.call(0);
                            }
                        }).show();
            }
        });
    }

    /**
     * A tap on item i runs actions.get(i); the button only closes the dialog.
     */
    public static void showListDialog(final Context context, final String title, final List<String> items,
                                      final List<Runnable> actions, final String button) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(title)
                        .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped index, so actions needs at least as many
                                // entries as items.
                                actions.get(which).run();
                            }
                        })
                        .setPositiveButton(button, null).show();
            }
        });
    }

    /**
     * Lists the adapter's devices. A pick closes the dialog and goes to onSelect; the scan button
     * keeps it open and goes to onScan; the close button only closes it.
     */
    public static void showDeviceListDialog(final Context context, final String title,
                                            final AdapterView.OnItemClickListener onSelect, final String closeText,
                                            final String scanText, final ListAdapter adapter,
                                            final View.OnClickListener onScan) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                // The scan button gets no listener in the builder so that one can be attached
                // after show, below.
                final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(list)
                        .setNegativeButton(closeText, null).setPositiveButton(scanText, null).show();
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        onSelect.onItemClick(parent, view, position, id);
                    }
                });
                // A listener set on the button after show replaces the builder's, which keeps the
                // dialog open when scan is pressed.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onScan);
            }
        });
    }

    /**
     * Shows the tip only the first time for key; the "ini" table remembers it.
     */
    public static void showTipOnce(Context context, String key, String title, String msg, Runnable ok, String button) {
        // Read as a boolean that defaults to false, so the first call for a key passes.
        if ((Boolean) getPref(context, "ini", key, boolean.class, false)) {
            return;
        }
        // Marked before the dialog shows, so the tip counts as seen even if it is never confirmed.
        putValue(context, "ini", key, true);
        showDialog(context, title, msg, ok, null, button, null, true);
    }

    /**
     * One progress dialog at a time: a later call on the same activity only changes its message.
     */
    public static void showProgress(final Context context, final String msg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // A dialog owned by a different activity (compared by identity) is closed before a
                // new one is made.
                if (progressDialog != null && progressDialog.getOwnerActivity() != context) {
                    closeProgress();
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    // Only an Activity is recorded as owner. With any other context the owner
                    // stays null, so the next call closes and rebuilds the dialog.
                    if (context instanceof Activity) {
                        progressDialog.setOwnerActivity((Activity) context);
                    }
                }
                progressDialog.setMessage(msg);
                // A repeat call for the same activity only updates the message on the open dialog,
                // as with each OTA percent.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public static void showLoading(Context context, String msg) {
        showProgress(context, msg);
    }

    public static void dismissLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                closeProgress();
            }
        });
    }

    /**
     * A dialog of a destroyed activity went with its window and is only dropped.
     */
    private static void closeProgress() {
        if (progressDialog != null) {
            Activity owner = progressDialog.getOwnerActivity();
            if (owner == null || !owner.isDestroyed()) {
                progressDialog.dismiss();
            }
            // The reference is dropped either way, so the next showProgress builds a new dialog.
            progressDialog = null;
        }
    }

    // ---- dialogs over a game: views on the floating PopupManager stack. Their buttons run the
    // given actions; closing is left to those actions (PopupManager closeTop) unless said below.

    private static LinearLayout popup(Context context, String title) {
        // The white, padded vertical base of every floating dialog, with an 18sp black title on
        // top; callers add text, fields and buttons beneath it.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 12 dp, converted to pixels for this screen's density.
        int padding = DisplayUtils.dpToPx(context, 12);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        layout.addView(titleView);
        return layout;
    }

    /**
     * Buttons stack vertically in the order they are added, under the content.
     */
    private static void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private static void showPopup(View view) {
        // Half the screen width once screenWidth is known, otherwise wrap_content; the height
        // always wraps. A 1080 px wide screen gives 540.
        PopupManager.Holder.INSTANCE.show(view, screenWidth > 0 ? screenWidth / 2 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void removePopup(final View view) {
        // Keeps PopupManager changes on the main thread.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                PopupManager.Holder.INSTANCE.remove(view);
            }
        });
    }

    /**
     * "确定" runs ok, which closes the dialog; without ok the button closes it.
     */
    public static void showMessageDialog(final Context context, final String title, final String msg, final Runnable ok) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final LinearLayout layout = popup(context, title);
                TextView text = new TextView(context);
                text.setText(msg);
                text.setTextColor(Color.DKGRAY);
                layout.addView(text);
                addButton(layout, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ok != null) {
                            ok.run();
                        } else {
                            removePopup(layout);
                        }
                    }
                });
                showPopup(layout);
            }
        });
    }

    /**
     * Button i closes the dialog and runs tasks.get(i); the last button (cancelText, "取消" when
     * null) closes it and runs onCancel if given.
     */
    public static void showChoiceDialog(final Context context, final String title, final List<String> labels,
                                        final List<Runnable> tasks, final String cancelText, final Runnable onCancel) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final LinearLayout layout = popup(context, title);
                for (int i = 0; i < labels.size(); i++) {
                    // tasks.get(i) is read for each label, so tasks needs at least labels.size()
                    // entries; any extra are ignored.
                    final Runnable task = tasks.get(i);
                    addButton(layout, labels.get(i), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks arrive on the main thread, so runOnUi removes the popup at
                            // once, before the task runs.
                            removePopup(layout);
                            task.run();
                        }
                    });
                }
                addButton(layout, cancelText != null ? cancelText : "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePopup(layout);
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                });
                showPopup(layout);
            }
        });
    }

    /**
     * One text field per entry of fields (label to starting value, in map order). "确定" gives
     * listener code 2 with the List of entered Strings, then runs ok if given; the dialog stays
     * until dismissInputDialog (or the listener's own close). "取消" dismisses it.
     */
    public static void showInputDialog(final Context context, final String title, final LinkedHashMap<String, String> fields,
                                       final Runnable ok, final EventListener listener) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final LinearLayout layout = popup(context, title);
                final List<EditText> inputs = new ArrayList<>();
                // The LinkedHashMap keeps the fields in insertion order, so the entered values
                // line up one to one with the labels.
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    TextView label = new TextView(context);
                    label.setText(field.getKey());
                    label.setTextColor(Color.DKGRAY);
                    layout.addView(label);
                    EditText input = new EditText(context);
                    input.setText(field.getValue());
                    layout.addView(input);
                    inputs.add(input);
                }
                addButton(layout, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The values are read in field order at the moment of the tap.
                        List<String> values = new ArrayList<>();
                        for (EditText input : inputs) {
                            values.add(input.getText().toString());
                        }
                        listener.onEvent(2, values);
                        if (ok != null) {
                            ok.run();
                        }
                    }
                });
                addButton(layout, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissInputDialog(listener);
                    }
                });
                // While the dialog is up, the listener also receives sendMessage traffic;
                // dismissInputDialog undoes both registrations.
                addEventListener(listener);
                // A second dialog for the same listener replaces this entry, so only the newest
                // view can be dismissed through it.
                inputDialogs.put(listener, layout);
                showPopup(layout);
            }
        });
    }

    /**
     * Closes the input dialog shown for listener and unregisters the listener.
     */
    public static void dismissInputDialog(EventListener listener) {
        // Read before removeEventListener, which drops the map entry.
        View view = inputDialogs.get(listener);
        removeEventListener(listener);
        // With no dialog recorded for the listener, only the unregistering happens.
        if (view != null) {
            removePopup(view);
        }
    }
}
