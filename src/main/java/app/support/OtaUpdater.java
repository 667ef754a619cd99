package app.support;

import com.teltalia.padtool.util.BaseTask;

import java.util.LinkedHashMap;

public final class OtaUpdater extends BaseTask {
    LinkedHashMap<String, String> attributes;
    String url;

    public OtaUpdater(String str1, String str2) {
        super(str1, str2);
    }

    @Override
    public final void execute() {
        HttpCall call = new HttpCall();
        call.setRequest(new RequestBuilder().url("https://downloads.example/ota/ini.xml").build())
                .enqueue(new IniResponseHandler(this, call));
    }

    @Override
    public final void finish() {
        new Thread(new IniFetchTask(this)).start();
    }
}
