/*
 * Reads the ini.xml index into a ChunkBuffer, parses it and searches three levels to choose the
 * update package for the connected device. Level one is a root child whose name, with "space" read
 * as a blank, appears in the device name. Level two is a child named after AppUtil.deviceModel
 * whose version attribute is not below the tag. Level three is the first child not named after the
 * label. That child's attributes and text become the package metadata and url, and finish() starts
 * the download. When parsing completes, message 10 carries output.
 */
package app.support;

import com.example.cgodawson.xml.XmlPugiElement;
import com.teltalia.padtool.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class IniResponseHandler implements ResponseCallback {
    final OtaUpdater updater;
    final HttpCall call;

    IniResponseHandler(OtaUpdater updater, HttpCall call) {
        this.updater = updater;
        this.call = call;
    }

    @Override
    public void onFailure(IOException exception) {
        AppUtil.logError("" + exception);
    }

    @Override
    public void onResponse(HttpResponse response) throws IOException {
        // Set once a model entry is handled, so the outer loop stops before the next device entry.
        boolean mch = false;
        AppUtil.bleConnection.getDevice().getName();
        ChunkBuffer buff = new ChunkBuffer();
        try (InputStream is = response.body().byteStream()) {
            int len;
            while (true) {
                byte[] buffer = new byte[1024];
                len = is.read(buffer);
                // read returns -1 at the end of the stream, which ends the loop.
                if (len <= 0) {
                    break;
                }
                buff.add(Arrays.copyOfRange(buffer, 0, len));
            }
        }

        XmlPugiElement xmlDoc = new XmlPugiElement(buff.toByteArray());
        // only the direct children of the root
        List<XmlPugiElement> elementL1 = new ArrayList<>();
        String nodeNameL1 = xmlDoc.getNodeName();
        for (XmlPugiElement elemL1 : xmlDoc.getChildren()) {
            if (elemL1.parent().getNodeName().equals(nodeNameL1)) {
                elementL1.add(elemL1);
            }
        }

        for (XmlPugiElement elemL1 : elementL1) {
            if (mch) {
                break;
            }
            String devName = AppUtil.bleConnection.getConnectedDevice().getName();
            // A name like "PadspaceX" matches a device whose name contains "Pad X".
            String nodeName=elemL1.getNodeName().replace("space", " ");
            if (devName.contains(nodeName)) {
                List<XmlPugiElement> elementL2 = new ArrayList<>();
                String nodeNameL2 = elemL1.getNodeName();
                for (XmlPugiElement elemL2 : elemL1.getChildren()) {
                    if (elemL2.parent().getNodeName().equals(nodeNameL2)) {
                        elementL2.add(elemL2);
                    }
                }

                for (XmlPugiElement elemL2 : elementL2) {
                    if (elemL2.getNodeName().equals(AppUtil.deviceModel)) {
                        // Every matching model entry overwrites output, including ones skipped
                        // next. Both version and tag must parse as integers, or a
                        // NumberFormatException leaves onResponse.
                        this.updater.output = elemL2.getAttribute("version");
                        // For example, version 12 against tag 15 is skipped and the next entry is
                        // tried, while version 15 or higher is taken.
                        if (Integer.valueOf(this.updater.output).intValue() < Integer.valueOf(this.updater.tag).intValue()) {
                            continue;
                        }
                        List<XmlPugiElement> elementL3 = new ArrayList<>();
                        String nodeNameL3 = elemL2.getNodeName();
                        for (XmlPugiElement elemL3 : elemL2.getChildren()) {
                            if (elemL3.parent().getNodeName().equals(nodeNameL3)) {
                                elementL3.add(elemL3);
                            }
                        }

                        for (XmlPugiElement elemL3 : elementL3) {
                            // An element named after the label is passed over, and the first other
                            // child is used.
                            if (!elemL3.getNodeName().equals(this.updater.label)) {
                                this.updater.attributes = elemL3.getAllAttributes();
                                this.updater.url = elemL3.getText();
                                AppUtil.log("filename: " + this.updater.attributes.get("name"));
                                this.updater.finish();
                                break;
                            }
                        }
                        // After a match, the call's executor and connection pool are shut down and
                        // no more entries are examined.
                        call.getDispatcher().getExecutorService().shutdown();
                        call.getConnectionPool().clear();
                        mch = true;
                        break;
                    }
                }
            }
        }
        AppUtil.sendMessage(10, this.updater.output);
    }
}
