/*
 * Built by the settings screen: it loads the three values at construction and reloads them on each
 * ACTION_UPDATE broadcast through its receiver. It must be released to unregister that receiver.
 * The setters change only the in-memory values, and the next update() replaces them with the
 * stored ones.
 */
package com.caltatec.bluezime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The values of the settings screen's index, count and enabled preferences. The preference rules set
 * them as they change; update() reloads them from the stored preferences.
 */
final class ButtonConfiguration
{
	/** Any broadcast of this action reloads the configuration. */
	static final String ACTION_UPDATE = "com.caltatec.bluezime.configuration";
	
	private final Context context;
	private final BroadcastReceiver receiver = new ConfigurationReceiver(this);
	int index;
	int count;
	boolean enabled;
	
	ButtonConfiguration(Context context)
	{
		this.context = context;
		// Loaded before the receiver is registered, so the values exist before any broadcast
		// arrives.
		update();
		context.registerReceiver(receiver, new IntentFilter(ACTION_UPDATE));
	}
	
	void update()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as strings, so a non-numeric value throws NumberFormatException. Missing keys
		// give index 0, count 1 and enabled true.
		index = Integer.parseInt(preferences.getString("index", "0"));
		count = Integer.parseInt(preferences.getString("count", "1"));
		enabled = preferences.getBoolean("enabled", true);
	}
	
	void release()
	{
		// Call once: unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		context.unregisterReceiver(receiver);
	}
	
	void setIndex(int index)
	{
		this.index = index;
	}
	
	void setCount(int count)
	{
		this.count = count;
	}
	
	void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
