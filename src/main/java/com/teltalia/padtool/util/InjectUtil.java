/*
 * Stores the key-mapping configs of the current game as "#Z%W#"-separated records in preferences,
 * and mirrors the config in use in a shared map from action to ButtonParams. Records are split
 * with limit -1, so empty fields keep their positions: index 0 is the code, 1 the name and 2 the
 * key-centre table. The map lookups return nothing until loadButtonParams has run. The switching
 * calls record a flag and broadcast it together with the table to use.
 */
package com.teltalia.padtool.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.teltalia.padtool.R;
import com.teltalia.padtool.widget.KeyboardView;

import java.util.EnumMap;
import java.util.Map;

import app.support.ButtonParams;

/**
 * The key-mapping config store. The table of the game holds one record per config under its code,
 * "code#Z%W#name#Z%W#table", and the config in use under "default" as "default#Z%W#name#Z%W#table".
 * The preferences file named by the table field holds the key centres of that config.
 */
public final class InjectUtil {
    /** Broadcast to the inject server whenever the key mapping is switched on or off. */
    static final String ACTION_INJECT_CONFIG = "inject_config";

    /**
     * EnumMap keeps at most one entry per action and iterates in KeyButton declaration order.
     * loadButtonParams clears and refills it, and the editor changes it in place.
     */
    private static final Map<KeyboardView.KeyButton, ButtonParams> buttonConfigs =
            new EnumMap<KeyboardView.KeyButton, ButtonParams>(KeyboardView.KeyButton.class);
    private static boolean configDirty;
    private static boolean enabled;
    private static int injectMode;

    public static String getTableName() {
        // There is one table per game. With no game package the name is "inject_null", since
        // string concatenation turns null into that text.
        return "inject_" + GameConfig.gamePackage;
    }

    /** Prefix of new config codes and names: the last part of the game's package. */
    public static String getConfigName() {
        String pkg = GameConfig.gamePackage;
        // Example: "a.b.game" gives "game". A package without a dot gives lastIndexOf -1, so
        // substring(0) returns it whole.
        return pkg == null ? "config" : pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    private static SharedPreferences table(Context context) {
        return context.getSharedPreferences(getTableName(), 0);
    }

    /** The "default" record, null when no config is in use. */
    public static String getDefaultConfig() {
        return table(AppUtil.appContext).getString("default", null);
    }

    public static boolean containsSameConfig(String name) {
        for (Map.Entry<String, ?> entry : table(AppUtil.appContext).getAll().entrySet()) {
            // The default record is skipped because it repeats the name of the config in use.
            // Every other value must have at least two fields.
            if (!entry.getKey().equals("default")
                    && ((String) entry.getValue()).split("#Z%W#", -1)[1].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Stores the record under its code and makes it the config in use. */
    public static void saveConfig(Context context, String record) {
        // The default record copies the name and table fields, so it points at the same key-centre
        // file. commit writes synchronously before returning.
        String[] fields = record.split("#Z%W#", -1);
        table(context).edit().putString(fields[0], record)
                .putString("default", "default#Z%W#" + fields[1] + "#Z%W#" + fields[2]).commit();
    }

    public static void reloadConfig(Context context) {
        loadButtonParams(context);
    }

    /** Rebuilds the button configs from the key centres of the config in use. */
    public static void loadButtonParams(Context context) {
        // The map is cleared first, so actions absent from the new config vanish. With no default
        // record the map stays empty.
        buttonConfigs.clear();
        String record = table(context).getString("default", null);
        if (record != null) {
            SharedPreferences keys = context.getSharedPreferences(record.split("#Z%W#", -1)[2], 0);
            for (KeyboardView.KeyButton button : KeyboardView.KeyButton.values()) {
                // Whether the x key is present decides if an action is placed; a missing y reads
                // as 0.
                if (keys.contains(button.getXKey())) {
                    ButtonParams param = newParams(button, 0, keys.getInt(button.getXKey(), 0), keys.getInt(button.getYKey(), 0));
                    // A linked sub key uses the same keys plus "_2". Example: A_x=100, A_y=200,
                    // A_x_2=300, A_y_2=400 give a type-0 key at (100, 200) with a type-1 parent at
                    // (300, 400).
                    if (keys.contains(button.getXKey() + "_2")) {
                        param.setLinked(true);
                        param.parent = newParams(button, 1, keys.getInt(button.getXKey() + "_2", 0), keys.getInt(button.getYKey() + "_2", 0));
                    }
                    buttonConfigs.put(button, param);
                }
            }
        }
    }

    /**
     * The rectangle collapses to the single point (x, y), so right and bottom also give the
     * centre, which is how InjectTestView reads it.
     */
    private static ButtonParams newParams(KeyboardView.KeyButton button, int keyType, int x, int y) {
        ButtonParams param = new ButtonParams();
        param.setAction(button);
        param.setKeyType(keyType);
        param.setLeft(x);
        param.setTop(y);
        param.setRight(x);
        param.setBottom(y);
        return param;
    }

    /** The main button of the action, null when it is not placed. */
    public static ButtonParams getButton(KeyboardView.KeyButton button) {
        return buttonConfigs.get(button);
    }

    /** The linked sub button of the action, null when there is none. */
    public static ButtonParams getSubButton(KeyboardView.KeyButton button) {
        ButtonParams param = buttonConfigs.get(button);
        return param != null && param.isLinked() ? param.parent : null;
    }

    /**
     * Returns the live map, not a copy; the editor removes entries through it.
     */
    public static Map<KeyboardView.KeyButton, ButtonParams> getButtonConfigs() {
        return buttonConfigs;
    }

    /** A sub button (key type 1 or 2) is linked to the action's main button; others replace it. */
    public static void putButtonConfig(KeyboardView.KeyButton button, ButtonParams param) {
        // Expects the action's main entry to exist already. The sub key is stored as its parent,
        // and the linked flag is left as it was.
        if (param.isCharKey()) {
            buttonConfigs.get(button).parent = param;
        } else {
            buttonConfigs.put(button, param);
        }
    }

    public static int getBackgroundResource(ButtonParams param) {
        // Any key type other than 1 or 2, including the 0 set by loadButtonParams, gets the
        // main-key background.
        switch (param.getKeyType()) {
            case 1:
                return R.drawable.key_bg_char;
            case 2:
                return R.drawable.key_bg_switch;
            default:
                return R.drawable.key_bg_main;
        }
    }

    public static void setConfigDirty(boolean dirty) {
        configDirty = dirty;
    }

    public static int getInjectMode() {
        return injectMode;
    }

    /** Switches the key mapping of the config in use on at the inject server. */
    public static void enable() {
        enabled = true;
        notifyServer(AppUtil.appContext, null);
    }

    public static void disable() {
        enabled = false;
        notifyServer(AppUtil.appContext, null);
    }

    /** Starts injection with the config table given (the key test uses a scratch table). */
    public static void startInjectionService(Context context, String table) {
        enabled = true;
        notifyServer(context, table);
    }

    public static void stopInjectionService(Context context) {
        enabled = false;
        notifyServer(context, null);
    }

    private static void notifyServer(Context context, String table) {
        // Without a context nothing is sent, although enabled has already changed.
        if (context == null) {
            return;
        }
        // An explicit table wins. Otherwise the table field of the default record is sent, and
        // with neither the extra is null.
        String record = table == null ? table(context).getString("default", null) : null;
        context.sendBroadcast(new Intent(ACTION_INJECT_CONFIG).putExtra("enable", enabled)
                .putExtra("table", record != null ? record.split("#Z%W#", -1)[2] : table));
    }
}
