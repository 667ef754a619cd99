/*
 * runTest measures the config in use on a new keyboard and calls back at the end. measure clears
 * the record's key-centre table, shows the keyboard when needed, and posts the work that writes
 * the key positions back into that table.
 */
package com.teltalia.padtool.widget;

import android.content.Context;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.InjectUtil;

/**
 * Measures where the keys of a config sit on screen and stores their centres in the config's own
 * table.
 */
public final class ConfigTester {

    public interface Callback {
        void onComplete();
    }

    public interface MeasureCallback {
        void onMeasured();
    }

    final Context context;

    public ConfigTester(Context context) {
        this.context = context;
    }

    /** Measures the keys of the config in use, then reports completion. */
    public void runTest(final Callback callback) {
        String record = InjectUtil.getDefaultConfig();
        // With no config in use, the callback runs at once and nothing is measured.
        if (record == null) {
            callback.onComplete();
            return;
        }
        measure(new KeyboardView(context), record, new MeasureCallback() {
            @Override
            public void onMeasured() {
                callback.onComplete();
            }
        });
    }

    /**
     * Shows the keyboard unless it is open already, and once it is laid out replaces the key
     * centres of the record's table by those of the keyboard's keys; the keyboard is closed then.
     */
    public void measure(KeyboardView keyboard, String record, MeasureCallback callback) {
        String[] paths = record.split("#Z%W#", -1);
        // The table is cleared and committed before measuring, so actions that are no longer
        // placed leave no stale centres.
        context.getSharedPreferences(paths[2], 0).edit().clear().commit();
        if (keyboard.getParent() == null) {
            PopupManager.Holder.INSTANCE.show(keyboard, AppUtil.screenWidth, AppUtil.screenHeight);
        }
        // Posted to the keyboard so it runs after the pending layout pass, when the key positions
        // are real.
        keyboard.post(new PreloadButtonPositionsRunnable(this, keyboard, paths, callback));
    }
}
