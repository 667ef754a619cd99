/*
 * Checks that StatusBarUtils.setLightStatusBar adds the light-status-bar flag to the decor view's
 * system UI flags on a Robolectric activity and returns true, and that it returns false for a null
 * activity.
 */
package app.support;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilsTest {

    @Test
    public void lightStatusBarKeepsLayoutFlags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Layout flags are set first so the later assertion shows which existing bits the call
        // leaves in place.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        assertTrue(StatusBarUtils.setLightStatusBar(activity));
        // assertEquals compares the whole flag word, so any other bit set or cleared makes the
        // test fail.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
        assertFalse(StatusBarUtils.setLightStatusBar(null));
    }
}
