// Stand-in for the Pgyer update SDK's AppBean (com.pgyersdk, no registry serves it): the update
// found by a check; written from this app's callers only.
package com.pgyersdk.update.javabean;

public class AppBean {
    private final String downloadURL;

    public AppBean(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
