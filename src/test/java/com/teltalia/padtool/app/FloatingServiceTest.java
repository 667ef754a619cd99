/*
 * Checks that FloatingService's lifetime owns exactly one overlay window. With overlay permission
 * granted, create and start add one view of the application-overlay type to the window manager and
 * set AppUtil.floatingActive. Destroy removes that view and clears the flag. Counts are taken
 * relative to the starting count because other views may already be attached.
 */
package com.teltalia.padtool.app;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.teltalia.padtool.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {

    @Test
    public void floatingUiFollowsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission the service could not add its window, and the count check would
        // fail.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
        assertTrue(AppUtil.floatingActive);
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams()).type);
        service.destroy();
        assertFalse(AppUtil.floatingActive);
        assertEquals(before, windows.getViews().size());
    }
}
