// Stand-in for the listener type of the Pgyer update SDK (com.pgyersdk, no registry serves it) that
// PgyUpdateManager.Builder.setDownloadFileListener takes; written from this app's callers only.
package com.pgyersdk.update;

import java.io.File;

public interface DownloadFileListener {
    void onProgress(int percent);

    void onDownloaded(File file);

    void onFailed();
}
