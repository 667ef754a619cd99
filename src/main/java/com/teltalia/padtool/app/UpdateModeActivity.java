/*
 * A static instruction screen: it only inflates the update_mode layout on top of BaseActivity's
 * setup and holds no state or logic of its own.
 */
package com.teltalia.padtool.app;

import android.os.Bundle;

import com.teltalia.padtool.R;

/**
 * The update-mode screen the OTA dialog's otgupdate2 button opens: how to put the pad into
 * update mode.
 */
public class UpdateModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_mode);
    }
}
