/*
 * A single-use GET. setRequest stores the URL holder, enqueue hands run() to a private one-thread
 * executor, and run() opens the connection and reports to the callback. getDispatcher and
 * getConnectionPool return the call itself, so chained calls reach clear().
 */
package app.support;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one request on its own thread, which ends with it (also when the request fails).
 * getConnectionPool().clear() releases the connection when the caller is done.
 */
final class HttpCall implements Runnable {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private RequestBuilder request;
    private ResponseCallback callback;
    private HttpURLConnection connection;

    HttpCall setRequest(RequestBuilder request) {
        this.request = request;
        return this;
    }

    void enqueue(ResponseCallback callback) {
        this.callback = callback;
        executor.execute(this);
        // shutdown lets the queued run finish and then ends the thread. A second enqueue on the
        // same call is rejected with RejectedExecutionException.
        executor.shutdown();
    }

    @Override
    public void run() {
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            // getResponseCode sends the request. For example, a 404 becomes an IOException "HTTP
            // 404 " plus the URL and goes to onFailure.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + request.url);
            }
            // The connection stays open for the response body. An IOException thrown by onResponse
            // also ends in onFailure.
            callback.onResponse(new HttpResponse(connection));
        } catch (IOException e) {
            callback.onFailure(e);
        }
    }

    HttpCall getDispatcher() {
        return this;
    }

    ExecutorService getExecutorService() {
        return executor;
    }

    HttpCall getConnectionPool() {
        return this;
    }

    void clear() {
        // Does nothing before run() has opened a connection.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
