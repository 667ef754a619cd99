/*
 * Shared fixture for the widget tests. game() resets the popup stack and the static AppUtil,
 * GameConfig and InjectUtil state to a game in front on a 1000×800 screen with no pad; open() then
 * shows a new editor over that game. The top popup is the last window in Robolectric's window
 * manager after the main looper is idled. Views are found by the text they show, so clicks and
 * touches go through labels. Every helper except game() needs app, which only game() sets.
 */
package com.teltalia.padtool.widget;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.GameConfig;
import com.teltalia.padtool.util.InjectUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The game screen the editor tests run over: a game in front, the popup stack empty. */
final class Over {
    static Application app;
    /**
     * Field separator of a config record of the form id SEP name SEP table.
     */
    static final String SEP = "#Z%W#";

    static void game() {
        PopupManager.Holder.INSTANCE.hideAll();
        app = RuntimeEnvironment.getApplication();
        GameConfig.gamePackage = "com.game.one";
        AppUtil.appContext = app;
        AppUtil.bleConnection = null;
        AppUtil.screenWidth = 1000;
        AppUtil.screenHeight = 800;
        // Loads the button params only after the statics above are set.
        InjectUtil.loadButtonParams(app);
    }

    /** As the floating button opens the editor (its singleton would keep an earlier test's context). */
    static KeyboardView open() {
        InjectUtil.reloadConfig(app);
        // Creates a new KeyboardView on every call and shows it at the screen size game() sets.
        PopupManager.Holder.INSTANCE.show(new KeyboardView(app), 1000, 800);
        return (KeyboardView) top();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup on top of the stack. */
    static View top() {
        // Idles first, so popups shown or closed by posted work are counted.
        idle();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    /** The first view under root showing text. */
    static View find(View root, String text) {
        // Matches any TextView, Button included, whose text contains text, searching depth-first
        // in pre-order; when nothing matches it returns null, and click then throws.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        find(root, text).performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are relative to view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
