/*
 * Watches the system broadcast sent when system dialogs close, and calls a listener when its
 * reason extra is the home key. The constructor builds the receiver and filter. register and
 * unregister attach and detach that receiver on the stored context, so callbacks arrive only
 * between the two calls, and unregister must follow a matching register. The listener is read on
 * each broadcast, so it may be set before or after registering; while it is null, broadcasts are
 * logged and dropped.
 */
package com.teltalia.padtool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public final class HomeKeyWatcher {
	private Context context;
	private IntentFilter filter;
	private OnHomePressedListener listener;
	private SystemDialogReceiver receiver;
	public HomeKeyWatcher(Context context) {
		this.context = context;
		receiver = new SystemDialogReceiver();
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
	final class SystemDialogReceiver extends BroadcastReceiver {
		final String reasonKey;
		final String globalActionsValue;
		final String recentAppsValue;
		final String homeKeyValue;
		SystemDialogReceiver() {
			this.reasonKey = "reason";
			this.globalActionsValue = "globalactions";
			this.recentAppsValue = "recentapps";
			this.homeKeyValue = "homekey";
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
				return;
			String reason = intent.getStringExtra(this.reasonKey);
			if (reason == null)
				return;
			Log.i("HomeWatcher", "action:" + action + ",reason:" + reason);
			if (listener == null)
				return;
			// Only the home-key reason reaches the listener; recent-apps and global-actions
			// reasons end here without a callback.
			if (reason.equals(this.homeKeyValue)) {
				listener.onHomePressed();
				return;
			}
			reason.equals(this.recentAppsValue);
		}
	}

	public final void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public final void register() {
		if (receiver == null) return;
		context.registerReceiver(receiver, filter);
	}

	public final void unregister() {
		if (receiver == null) return;
		context.unregisterReceiver(receiver);
	}

	public static interface OnHomePressedListener {
		public abstract void onHomePressed();
	}
}
