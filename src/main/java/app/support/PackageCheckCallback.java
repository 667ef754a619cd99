/*
 * Downloads the update package into the updater's helper buffer and counts the bytes as it goes.
 * The whole buffer is then hashed with MD5. The hash is compared with the "md5" attribute,
 * ignoring spaces and case, and the byte count with "length". On a match, message 11 carries the
 * buffer; otherwise message 12 is sent and the buffer is emptied.
 */
package app.support;

import com.teltalia.padtool.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class PackageCheckCallback implements ResponseCallback {
    final IniFetchTask task;
    final HttpCall call;

    PackageCheckCallback(IniFetchTask task, HttpCall call) {
        this.task = task;
        this.call = call;
    }

    @Override
    public void onFailure(IOException exception) {
        AppUtil.logError("" + exception);
    }

    @Override
    public void onResponse(HttpResponse response) throws IOException {
        try (InputStream is = response.body().byteStream()) {
            byte[] buffer = new byte[4096];
            // The length is parsed before reading begins, so a missing or non-numeric value throws
            // before any byte is stored.
            int expectedLength = Integer.parseInt(this.task.updater.attributes.get("length"));
            int len;
            int size = 0;
            while ((len = is.read(buffer)) > 0) {
                this.task.updater.helper.add(Arrays.copyOfRange(buffer, 0, len));
                size += len;
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // The digest covers the whole helper buffer, so the buffer must be empty when the
                // download starts. Leftover bytes would change the digest but not the byte count.
                digest.update(this.task.updater.helper.toByteArray());
                String hex = HexUtil.toHex(digest.digest()).replace(" ", "");
                // the package is kept only if both its length and its digest match
                if (size != expectedLength || !hex.equalsIgnoreCase(this.task.updater.attributes.get("md5").replace(" ", ""))) {
                    AppUtil.sendMessage(12, null);
                    this.task.updater.helper.clear();
                } else {
                    AppUtil.sendMessage(11, this.task.updater.helper);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Runs after the body stream closes, whether or not the check passed. An exception thrown
        // inside the try block skips it.
        call.getDispatcher().getExecutorService().shutdown();
        call.getConnectionPool().clear();
    }
}
