/*
 * Checks that the no-op app callback sends no broadcast when its hooks run.
 */
package app.support;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoopAppCallbackTest {

    @Test
    public void hooksLeaveTheAppAlone() {
        Application app = RuntimeEnvironment.getApplication();
        NoopAppCallback callback = new NoopAppCallback();
        callback.beforeApplicationCreate(app);
        callback.afterApplicationCreate(app);
        callback.onSendBroadcast(new Intent("action.TOP_APP"));
        // The shadow application records every broadcast, so an empty list means nothing was sent.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
