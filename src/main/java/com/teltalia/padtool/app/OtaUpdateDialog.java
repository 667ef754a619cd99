/*
 * Dialog whose content is set in the constructor, so each setter's findViewById finds its text
 * view. Each setter replaces one line of text.
 */
package com.teltalia.padtool.app;

import android.app.Dialog;
import android.widget.TextView;

import com.teltalia.padtool.R;

/**
 * The OTA dialog of DevInfoActivity: firmware version, running image, new image, last error,
 * and the buttons otgupdate2, getfromotafromlocal and getfromotafromnet.
 */
final class OtaUpdateDialog extends Dialog {

    OtaUpdateDialog(DevInfoActivity activity) {
        super(activity);
        // This must come first, because before it findViewById finds no views for the setters.
        setContentView(R.layout.ota_update_dialog);
    }

    void setFirmwareText(String text) {
        ((TextView) findViewById(R.id.ota_firmware_txt)).setText(text);
    }

    void setImageText(String text) {
        ((TextView) findViewById(R.id.ota_image_txt)).setText(text);
    }

    void setUpdateImageText(String text) {
        ((TextView) findViewById(R.id.ota_update_image_txt)).setText(text);
    }

    void setErrorText(String text) {
        ((TextView) findViewById(R.id.ota_error_txt)).setText(text);
    }
}
