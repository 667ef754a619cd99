/*
 * Stand-in for the virtual-app host's user manager (outside code no registry serves). Written from
 * its caller app.support.UserTaskDescriptionDelegate: it reports the user the app runs as, here
 * the Android user of this process.
 */
package com.elrozo.virtual.os;

import android.os.Process;

public class VUserManager {
    private static final int PER_USER_RANGE = 100000;
    private static final VUserManager INSTANCE = new VUserManager();

    public static VUserManager get() {
        return INSTANCE;
    }

    /**
     * The user id of this process, 0 for the owner: uid 1010123 gives 10.
     */
    public int getUserHandle() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
