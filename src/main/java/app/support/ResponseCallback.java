/*
 * onResponse may throw IOException; HttpCall.run then hands that exception to onFailure.
 */
package app.support;

import java.io.IOException;

/**
 * Result of an HttpCall: onResponse with the answer, onFailure when the request fails.
 */
interface ResponseCallback {
    void onFailure(IOException exception);

    void onResponse(HttpResponse response) throws IOException;
}
