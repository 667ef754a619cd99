/*
 * Checks that UserTaskDescriptionDelegate appends a user badge to a task description's label
 * exactly once, returns an already badged description unchanged, and passes null through.
 */
package app.support;

import android.app.ActivityManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UserTaskDescriptionDelegateTest {

    @Test
    public void labelGetsTheUserBadgeOnce() {
        UserTaskDescriptionDelegate delegate = new UserTaskDescriptionDelegate();
        // The badge number is the Android user id (uid divided by the 100000 per-user range) plus
        // one, so uid 10123 gives " (1)".
        String badge = " (" + (Process.myUid() / 100000 + 1) + ")";
        ActivityManager.TaskDescription badged = delegate.getTaskDescription(new ActivityManager.TaskDescription("Racer"));
        assertEquals("Racer" + badge, badged.getLabel());
        assertSame(badged, delegate.getTaskDescription(badged));
        assertEquals(badge, delegate.getTaskDescription(new ActivityManager.TaskDescription()).getLabel());
        assertNull(delegate.getTaskDescription(null));
    }
}
