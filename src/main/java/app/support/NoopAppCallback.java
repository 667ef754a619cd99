/*
 * Implements AppCallback with empty bodies, so application creation and sent broadcasts cause no
 * extra work wherever this callback is installed.
 */
package app.support;

import android.app.Application;
import android.content.Intent;

import com.elrozo.virtual.client.core.AppCallback;

public final class NoopAppCallback implements AppCallback {
    @Override
    public final void beforeApplicationCreate(Application application) {

    }

    @Override
    public final void afterApplicationCreate(Application application) {

    }

    @Override
    public final void onSendBroadcast(Intent intent) {

    }
}
