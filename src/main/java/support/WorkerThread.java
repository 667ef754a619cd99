/*
 * Runs a callback once on a background thread, passing it the application context.
 */
package support;

import android.content.Context;

/**
 * A one-off background thread that runs its callback's work with the application context.
 */
public final class WorkerThread extends Thread {

    public interface Callback {
        void onWork(Context context);
    }

    private final Context context;
    private Callback callback;

    public WorkerThread(Context context) {
        // Only the application context is kept, so the thread holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    public final void setCallback(Callback callback) {
        // Set this before start(). Start happens-before run, so the value is then visible. Without
        // a callback, run does nothing.
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onWork(context);
        }
    }
}
