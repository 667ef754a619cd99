/*
 * url() and build() return the same object, so the calls chain.
 */
package app.support;

/**
 * A GET request to one URL.
 */
final class RequestBuilder {
    String url;

    RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    RequestBuilder build() {
        return this;
    }
}
