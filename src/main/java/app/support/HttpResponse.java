/*
 * Holds the open connection of a successful call. body() returns itself, and byteStream() fetches
 * the connection's input stream on the caller's thread.
 */
package app.support;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer of a successful request; body().byteStream() reads its content.
 */
final class HttpResponse {
    private final HttpURLConnection connection;

    HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    HttpResponse body() {
        return this;
    }

    InputStream byteStream() throws IOException {
        return connection.getInputStream();
    }
}
