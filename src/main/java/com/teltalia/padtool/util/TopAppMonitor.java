/*
 * Polling runs on the handler given to start. start reports the caller's package, posts the first
 * poll and binds the pad client once. Each run queries the front package, reports it when it
 * changed and reschedules itself while a handler is set. stop removes the pending poll, clears the
 * handler and unbinds the client. lastPackage is the state that turns repeated answers into
 * silence.
 */
package com.teltalia.padtool.util;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import java.util.List;

/**
 * Polls the package in front once a second and reports each change through the "action.TOP_APP"
 * broadcast (extra EXTRA_PACKAGE). Needs the usage-access permission from Android 5.1 on. While
 * started it also keeps a PadServiceClient bound that hands the pad events to the starting screen.
 */
public final class TopAppMonitor implements Runnable {
    public static final String EXTRA_PACKAGE = "package";
    private static TopAppMonitor instance;
    private final Context context;
    private Handler handler;
    private String lastPackage;
    private PadServiceClient padClient;

    private TopAppMonitor(Context context) {
        this.context = context;
    }

    public static synchronized TopAppMonitor getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold the calling
            // screen.
            instance = new TopAppMonitor(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts polling on handler. The caller is in front at this point, so its own package is
     * reported as the one in front (a game that comes back after it is then a change again).
     * context must be a PadEventListener.
     */
    public final void start(Context context, Handler handler, String ownPackage) {
        if (this.handler != null) {
            // A pending poll on the previous handler is removed first, so two polling loops never
            // run at once.
            this.handler.removeCallbacks(this);
        }
        this.handler = handler;
        report(ownPackage);
        handler.post(this);
        // The client is created once. A later start keeps the first client and its listener until
        // stop.
        if (padClient == null) {
            padClient = new PadServiceClient(context, (PadEventListener) context, handler, ownPackage);
            padClient.bind();
        }
    }

    public final void stop() {
        if (handler != null) {
            handler.removeCallbacks(this);
            // Clearing handler also keeps a run that is in progress from rescheduling.
            handler = null;
        }
        if (padClient != null) {
            padClient.unbind();
            padClient = null;
        }
    }

    @Override
    public final void run() {
        report(queryTopPackage());
        if (handler != null) {
            handler.postDelayed(this, 1000);
        }
    }

    private void report(String pkg) {
        // A null answer keeps the last package, so nothing is sent when no app moved to the front
        // within the window.
        if (pkg != null && !pkg.equals(lastPackage)) {
            lastPackage = pkg;
            context.sendBroadcast(new Intent("action.TOP_APP").putExtra(EXTRA_PACKAGE, pkg));
        }
    }

    /**
     * The last package moved to the front in the past 10 s, or null when none was.
     */
    private String queryTopPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 10000, now);
            // One Event object is reused for every read, and the loop keeps the last
            // MOVE_TO_FOREGROUND package it sees.
            UsageEvents.Event event = new UsageEvents.Event();
            String top = null;
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
            return top;
        }
        // Before 5.1, the top activity of the first running task gives the package.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        return tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
    }
}
