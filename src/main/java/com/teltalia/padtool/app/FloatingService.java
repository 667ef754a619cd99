/*
 * Started service with no binding. Each start sets AppUtil.floatingActive and shows the
 * KeyboardFloatView singleton when GameConfig allows floating. Destroy clears the flag and hides
 * that view and every floating widget.
 */
package com.teltalia.padtool.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltalia.padtool.util.AppUtil;
import com.teltalia.padtool.util.GameConfig;
import com.teltalia.padtool.widget.FloatingWidgetManager;
import com.teltalia.padtool.widget.KeyboardFloatView;

/**
 * Runs while the configured game is in front and keeps the floating keyboard over it.
 */
public class FloatingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtil.floatingActive = true;
        if (GameConfig.isFloatEnabled(this)) {
            KeyboardFloatView.getInstance(this).show();
        }
        // START_NOT_STICKY means a killed process does not restart the service, so the keyboard
        // stays off until the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppUtil.floatingActive = false;
        KeyboardFloatView.getInstance(this).hide();
        FloatingWidgetManager.getInstance().hideAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind, so the service can only be started.
        return null;
    }
}
