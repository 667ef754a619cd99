/*
 * OtaUpdater.finish() starts this on a new thread. It sends an HTTP request to the updater's url
 * field and passes the response to a PackageCheckCallback that holds the same call.
 */
package app.support;

final class IniFetchTask implements Runnable {
    final OtaUpdater updater;

    IniFetchTask(OtaUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        HttpCall call = new HttpCall();
        call.setRequest(new RequestBuilder().url(this.updater.url).build())
                .enqueue(new PackageCheckCallback(this, call));
    }
}
