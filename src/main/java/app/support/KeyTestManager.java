/*
 * start() adds a 1-pixel focusable overlay holding a KeyCatcher, which turns every key event it
 * receives into a broadcast to this app's package. stop() removes that overlay, and reset() calls
 * stop() only while running. State lives in static fields, so one test runs per process.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The key test: a small focused overlay window takes the pad's key presses and sends each as a
 * "KEY_TEST" broadcast (extras "keyCode", and "type" 0 pressed, 1 released). It needs the
 * overlay permission.
 */
public final class KeyTestManager {
    /**
     * Set by start and cleared by stop; reset relies on it.
     */
    public static boolean running;
    /**
     * Kept so stop removes the same view that start added.
     */
    private static View overlay;

    public static void start(Context context) {
        // The overlay is tied to the application context, not to the caller's context.
        Context app = context.getApplicationContext();
        overlay = new KeyCatcher(app);
        // TYPE_APPLICATION_OVERLAY is required from Android 8, and TYPE_PHONE is used before that.
        // FLAG_NOT_FOCUSABLE is left out so the window can take key focus, and
        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(overlay, params);
        // Focus is what routes the key events to KeyCatcher.
        overlay.requestFocus();
        running = true;
    }

    public static void stop() {
        // Without a prior start there is no view to remove, and only the flag is cleared.
        if (overlay != null) {
            ((WindowManager) overlay.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
        running = false;
    }

    public static void reset() {
        if (running) {
            stop();
        }
    }

    static final class KeyCatcher extends View {
        KeyCatcher(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            Intent intent = new Intent("KEY_TEST");
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("keyCode", event.getKeyCode());
            // Any action other than ACTION_DOWN counts as released.
            intent.putExtra("type", event.getAction() == KeyEvent.ACTION_DOWN ? 0 : 1);
            getContext().sendBroadcast(intent);
            // Returning true consumes every key, so while the test runs, keys such as back do not
            // reach other windows.
            return true;
        }
    }
}
