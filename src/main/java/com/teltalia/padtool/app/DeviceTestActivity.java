/*
 * Runs a full-screen key and mouse test. Key events arrive through a KeyEventReceiver registered
 * for the "KEY_TEST" action and go to a DeviceTestView. The receiver, the test view and the
 * injection service are set up in onCreate and released in onDestroy. KeyTestManager runs only
 * between onResume and onPause, and its running flag keeps it from starting or stopping twice.
 */
package com.teltalia.padtool.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.teltalia.padtool.R;
import com.teltalia.padtool.util.InjectUtil;
import com.teltalia.padtool.widget.DeviceTestView;

import app.support.KeyTestManager;

public class DeviceTestActivity extends BaseActivity {

    DeviceTestView testView;
    BroadcastReceiver keyReceiver = new KeyEventReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_test);
        testView = (DeviceTestView) findViewById(R.id.devtestview);
        registerReceiver(keyReceiver, new IntentFilter("KEY_TEST"));
        findViewById(R.id.btn_keyboard_test_close).setOnClickListener(new DeviceTestCloseListener(this));
        InjectUtil.startInjectionService(this, "tmp");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        testView.release();
        unregisterReceiver(keyReceiver);
        InjectUtil.stopInjectionService(this);
    }

    @Override
    protected void onResume() {
        // API 12–18 gets fullscreen with hidden navigation. API 19+ adds immersive sticky, so the
        // bars hide again after a swipe. Older versions keep their bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        super.onResume();

        // The running flag guards against a second start when the activity resumes again.
        if( !KeyTestManager.running )
        {
            KeyTestManager.start(this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        if( KeyTestManager.running )
        {
            KeyTestManager.stop();
        }
    }
}
