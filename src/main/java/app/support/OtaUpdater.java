/*
 * Starts the update check. execute() requests the ini.xml index and passes it to
 * IniResponseHandler, which fills attributes and url and then calls finish(). finish() fetches url
 * on a new thread through IniFetchTask.
 */
package app.support;

import com.teltalia.padtool.util.BaseTask;

import java.util.LinkedHashMap;

public final class OtaUpdater extends BaseTask {
    /**
     * These are the attributes of the chosen package element. PackageCheckCallback reads their
     * "length" and "md5" entries.
     */
    LinkedHashMap<String, String> attributes;
    String url;

    public OtaUpdater(String tag, String label) {
        super(tag, label);
    }

    @Override
    public final void execute() {
        HttpCall call = new HttpCall();
        // The system property "padtool.ota.url" points the ini.xml request at another server.
        call.setRequest(new RequestBuilder().url(System.getProperty("padtool.ota.url",
                "https://downloads.example/ota/ini.xml")).build())
                .enqueue(new IniResponseHandler(this, call));
    }

    @Override
    public final void finish() {
        new Thread(new IniFetchTask(this)).start();
    }
}
