package com.teltalia.padtool.app;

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

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: keys the pad presses highlight on the drawn keyboard (KEY_TEST broadcasts); close. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestActivityTest {

    static Object field(Class<?> cls, Object owner, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void padKeyHighlightsAndReleaseClearsThenClose() throws Exception {
        AppUtil.screenWidth = 1840;  // measured by the start screen
        AppUtil.screenHeight = 700;
        ActivityController<DeviceTestActivity> controller = Robolectric.buildActivity(DeviceTestActivity.class).setup();
        DeviceTestActivity activity = controller.get();
        assertTrue(KeyTestManager.running);
        // The pad's key reaches the key-test window, which broadcasts KEY_TEST.
        View catcher = (View) field(KeyTestManager.class, null, "overlay");
        Paint fill = (Paint) field(DeviceTestView.class, activity.testView, "fillPaint");
        catcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, fill.getColor());
        catcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#ffebc2"), fill.getColor());

        activity.findViewById(R.id.btn_keyboard_test_close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(KeyTestManager.running);
    }
}
