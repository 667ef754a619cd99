/*
 * Hooks called before and after an application is created and when a broadcast is sent. EMPTY
 * implements every hook as a no-op, for callers that need an instance but no behaviour.
 */
package com.elrozo.virtual.client.core;

import android.app.Application;
import android.content.Intent;

public interface AppCallback {
    public static final AppCallback EMPTY = new AppCallback() {
        @Override
        public void afterApplicationCreate(Application application) {
        }

        @Override
        public void beforeApplicationCreate(Application application) {
        }

        @Override
        public void onSendBroadcast(Intent intent) {
        }
    };

    public void afterApplicationCreate(Application application);

    public void beforeApplicationCreate(Application application);

    public void onSendBroadcast(Intent intent);

}
