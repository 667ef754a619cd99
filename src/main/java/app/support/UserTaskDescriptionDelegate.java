/*
 * Appends a virtual-user badge to task descriptions, so recent-task entries show which user they
 * run under.
 */
package app.support;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

import com.elrozo.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.elrozo.virtual.os.VUserManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class UserTaskDescriptionDelegate implements TaskDescriptionDelegate {

    @Override
    public final ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription td) {
        if (td == null) {
            return null;
        }
        int userId = VUserManager.get().getUserHandle();
        // The badge is the 1-based user number, so user handle 0 gives " (1)".
        String badge = " (" + (userId + 1) + ")";

        String label = td.getLabel() != null ? td.getLabel() : "";
        // A label that already ends with the badge is returned as given, so repeated calls never
        // stack badges. A null label becomes the badge alone, and the new description keeps the
        // icon and primary color.
        if (!label.endsWith(badge)) {
            return new ActivityManager.TaskDescription(label + badge, td.getIcon(), td.getPrimaryColor());
        }

        return td;
    }
}
