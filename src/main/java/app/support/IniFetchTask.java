package app.support;

final class IniFetchTask implements Runnable {
    final OtaUpdater updater;

    IniFetchTask(OtaUpdater updater2) {
        this.updater = updater2;
    }

    @Override
    public final void run() {
        HttpCall call = new HttpCall();
        call.setRequest(new RequestBuilder().url(this.updater.url).build())
                .enqueue(new PackageCheckCallback(this, call));
    }
}
