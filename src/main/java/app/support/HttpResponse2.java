package app.support;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer of a successful request; body().byteStream() reads its content.
 */
final class HttpResponse2 {
    private final HttpURLConnection connection;

    HttpResponse2(HttpURLConnection connection) {
        this.connection = connection;
    }

    HttpResponse2 body() {
        return this;
    }

    InputStream byteStream() throws IOException {
        return connection.getInputStream();
    }
}
