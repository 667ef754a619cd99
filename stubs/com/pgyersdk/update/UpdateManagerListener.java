// Stand-in for the listener type of the Pgyer update SDK (com.pgyersdk, no registry serves it) that
// PgyUpdateManager.Builder.setUpdateManagerListener takes; written from this app's callers only.
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public interface UpdateManagerListener {
    void onUpdateAvailable(AppBean appBean);

    void onNoUpdateAvailable();
}
