/*
 * Drives the key-test screen end to end under Robolectric. The measuring start screen runs first
 * so that AppUtil holds the screen size. The test screen's drawn key rectangles are then read by
 * reflection and checked against that size and against each other. A key press and a release go
 * through the overlay view that KeyTestManager holds, and after each one the main looper is
 * drained so that the fill paint colour shows the highlight state. Closing and destroying the
 * screen must clear KeyTestManager's running flag.
 */
package com.teltalia.padtool.app;

import android.content.pm.ActivityInfo;
import android.graphics.*;
import android.os.Looper;
import android.view.*;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.widget.DeviceTestView;

import app.support.KeyTestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Keys the pad presses highlight on the drawn keyboard (KEY_TEST broadcasts); close. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestActivityTest {

    /**
     * Looks the field up on the given class rather than on owner.getClass(), so a field of an
     * inner type can be named directly. A null owner reads a static field, as done for the
     * overlay.
     */
    static Object field(Class<?> cls, Object owner, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")  // a 1080x2340 phone
    public void padKeyHighlightsAndReleaseClearsThenClose() throws Exception {
        // Without this run, AppUtil.screenWidth and screenHeight would keep whatever an earlier
        // test left, and the bounds check below would use the wrong size.
        Robolectric.buildActivity(IniActivity.class).setup();  // the start measures the screen
        ActivityController<DeviceTestActivity> controller = Robolectric.buildActivity(DeviceTestActivity.class).setup();
        DeviceTestActivity activity = controller.get();
        // shown in landscape: every key inside the keyboard, none over another
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        List<RectF> keys = new ArrayList<>();
        // Only the map's values are walked, and each value's own class is used to reach its rect
        // field. Every rect must lie within the whole screen and overlap none seen before it, so
        // the check is pairwise over all keys.
        for (Object area : ((Map<?, ?>) field(DeviceTestView.class, activity.testView, "keyAreas")).values()) {
            RectF key = (RectF) field(area.getClass(), area, "rect");
            assertTrue(key.toString(), new RectF(0, 0, AppUtil.screenWidth, AppUtil.screenHeight).contains(key));
            for (RectF other : keys) {
                assertFalse(key + " " + other, RectF.intersects(key, other));
            }
            keys.add(key);
        }
        assertTrue(KeyTestManager.running);
        // The pad's key reaches the key-test window, which broadcasts KEY_TEST.
        View catcher = (View) field(KeyTestManager.class, null, "overlay");
        Paint fill = (Paint) field(DeviceTestView.class, activity.testView, "fillPaint");
        catcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Idling lets the KEY_TEST broadcast reach the view before the paint colour is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, fill.getColor());
        catcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        shadowOf(Looper.getMainLooper()).idle();
        // The release restores the plain key colour, so the highlight does not stick after the up
        // event.
        assertEquals(Color.parseColor("#ffebc2"), fill.getColor());

        activity.findViewById(R.id.btn_keyboard_test_close).performClick();
        assertTrue(activity.isFinishing());
        // The running flag is checked only after destroy; finishing alone is asserted just above.
        controller.pause().stop().destroy();
        assertFalse(KeyTestManager.running);
    }
}
