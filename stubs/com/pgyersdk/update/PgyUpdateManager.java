// Stand-in for the Pgyer update SDK's PgyUpdateManager (com.pgyersdk, a third-party service no
// registry serves), written from this app's callers only. The check answers from the update a run
// or test hands to setUpdate (none unless one is given); downLoadApk fetches the URL into the temp
// directory and reports to the download listener of the last registered Builder on the main thread.
package com.pgyersdk.update;

import android.os.Handler;
import android.os.Looper;

import com.pgyersdk.update.javabean.AppBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PgyUpdateManager {
    private static AppBean update;
    private static Builder registered;

    /**
     * Sets the update the next check reports; null means no update.
     */
    public static void setUpdate(AppBean appBean) {
        update = appBean;
    }

    public static void downLoadApk(final String url) {
        final Builder builder = registered;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(builder, url);
            }
        }).start();
    }

    static void download(final Builder builder, String url) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            final File file = File.createTempFile("pgy_", ".apk");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                builder.downloadListener.onProgress(percent);
                            }
                        });
                    }
                }
            } finally {
                conn.disconnect();
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    builder.downloadListener.onDownloaded(file);
                }
            });
        } catch (Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    builder.downloadListener.onFailed();
                }
            });
        }
    }

    public static class Builder {
        UpdateManagerListener updateListener;
        DownloadFileListener downloadListener;

        /** The check's options; the stand-in asks no user and keeps every download. */
        public Builder setForced(boolean forced) {
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistroyApk) {
            return this;
        }

        public Builder setUpdateManagerListener(UpdateManagerListener listener) {
            this.updateListener = listener;
            return this;
        }

        public Builder setDownloadFileListener(DownloadFileListener listener) {
            this.downloadListener = listener;
            return this;
        }

        /**
         * Runs the check and answers the update listener on the calling thread.
         */
        public void register() {
            registered = this;
            if (update == null) {
                updateListener.onNoUpdateAvailable();
            } else {
                updateListener.onUpdateAvailable(update);
            }
        }
    }
}
