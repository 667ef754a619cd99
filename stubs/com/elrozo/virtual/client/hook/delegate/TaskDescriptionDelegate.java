/*
 * Stand-in for the virtual-app host's task description hook (outside code no registry serves).
 * Written from its implementer app.support.UserTaskDescriptionDelegate: the host hands each
 * recents-screen TaskDescription to the delegate and shows the one it returns.
 */
package com.elrozo.virtual.client.hook.delegate;

import android.app.ActivityManager;

public interface TaskDescriptionDelegate {

    ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription td);
}
