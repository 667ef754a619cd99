/*
 * Turns boot keyboard reports into separate key press and release broadcasts by comparing each
 * report with the one before it. sendReport keeps the modifier bits and six key usages of the last
 * report in `modifiers` and `keys`, and both start at zero. On the first call every held key
 * therefore counts as newly pressed. keyCode maps HID usages to Android key codes, and send drops
 * any usage that maps to KEYCODE_UNKNOWN. processData only stores raw bytes for toString and has
 * no effect on the events.
 */
package com.caltatec.bluezime;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * The HID keyboard session of a pad: each keyboard report from the pad becomes key down and up
 * events, broadcast inside the app as "KEY_TEST" (extras "keyCode", and "type" 0 pressed, 1 released).
 */
public class HidKeyboard
{
	/** Key codes of the modifier bits 0..7 of a report: left Ctrl, Shift, Alt, Meta, then the right ones. */
	private static final int[] MODIFIER_KEYS = {KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_LEFT,
			KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_META_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT,
			KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_META_RIGHT};
	/** Key codes of the HID usages 0x27 (0) to 0x39 (Caps Lock). */
	private static final int[] KEYS_27 = {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ESCAPE,
			KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_MINUS,
			KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_LEFT_BRACKET, KeyEvent.KEYCODE_RIGHT_BRACKET,
			KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_BACKSLASH, KeyEvent.KEYCODE_SEMICOLON,
			KeyEvent.KEYCODE_APOSTROPHE, KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD,
			KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_CAPS_LOCK};
	/** Key codes of the HID usages 0x46 (Print Screen) to 0x52 (Up). */
	private static final int[] KEYS_46 = {KeyEvent.KEYCODE_SYSRQ, KeyEvent.KEYCODE_SCROLL_LOCK, KeyEvent.KEYCODE_BREAK,
			KeyEvent.KEYCODE_INSERT, KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_PAGE_UP,
			KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.KEYCODE_MOVE_END, KeyEvent.KEYCODE_PAGE_DOWN,
			KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_UP};
	
	private final String address;
	private final String session;
	private final Context context;
	private byte[] lastData;
	/** Modifier bits and key usages of the last report, to tell presses from releases. */
	private int modifiers;
	/**
	 * Starts all zero, and usage 0 maps to KEYCODE_UNKNOWN, so empty slots never produce an event.
	 */
	private final byte[] keys = new byte[6];
	
	/**
	 * flag is neither stored nor read.
	 */
	public HidKeyboard(String address, String session, Context context, boolean flag)
	{
		this.address = address;
		this.session = session;
		this.context = context;
	}
	
	/**
	 * Keeps the pad's whole notification; toString shows it.
	 */
	public void processData(byte[] data)
	{
		lastData = data;
	}
	
	/**
	 * report: report id, modifier bits, a reserved byte and six key usages (a boot keyboard report).
	 * Modifiers and keys that changed since the last report are sent as key up and key down events.
	 */
	public void sendReport(byte type, byte id, byte[] report)
	{
		// The report must hold at least 9 bytes, because indexes 3..8 are read below.
		int mods = report[1] & 0xff;
		for(int bit = 0; bit < 8; bit++)
		{
			int mask = 1 << bit;
			// Example: previous 0x02 and new 0x03: bit 0 differs and is now set, so left Ctrl goes
			// down, while bit 1 is unchanged and sends nothing.
			if((mods & mask) != (modifiers & mask))
				send((mods & mask) != 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, MODIFIER_KEYS[bit]);
		}
		// Releases are sent before presses. A key that only moved to another slot is still
		// contained in both arrays, so it sends nothing.
		for(byte key : keys)
			if(!contains(report, 3, key))
				send(KeyEvent.ACTION_UP, keyCode(key));
		for(int i = 3; i < 9; i++)
			if(!contains(keys, 0, report[i]))
				send(KeyEvent.ACTION_DOWN, keyCode(report[i]));
		// The state is updated only after all events, because the comparisons above must see the
		// previous report.
		modifiers = mods;
		System.arraycopy(report, 3, keys, 0, 6);
	}
	
	/**
	 * Linear search from index `from` to the end of the array. The report is searched from 3 so
	 * that its id and modifier bytes are never matched as keys.
	 */
	private static boolean contains(byte[] array, int from, byte key)
	{
		for(int i = from; i < array.length; i++)
			if(array[i] == key)
				return true;
		return false;
	}
	
	private static int keyCode(byte key)
	{
		// The byte is masked to 0..255, so usages of 0x80 and above do not turn negative.
		int usage = key & 0xff;
		// Example: 0x04 gives KEYCODE_A, and 0x1d gives KEYCODE_A + 25, which is KEYCODE_Z.
		if(usage >= 0x04 && usage <= 0x1d)
			return KeyEvent.KEYCODE_A + usage - 0x04;
		if(usage >= 0x1e && usage <= 0x26)
			return KeyEvent.KEYCODE_1 + usage - 0x1e;
		// Example: 0x28 gives KEYS_27[1], which is KEYCODE_ENTER.
		if(usage >= 0x27 && usage <= 0x39)
			return KEYS_27[usage - 0x27];
		if(usage >= 0x3a && usage <= 0x45)
			return KeyEvent.KEYCODE_F1 + usage - 0x3a;
		// Example: 0x52 gives KEYS_46[12], which is KEYCODE_DPAD_UP.
		if(usage >= 0x46 && usage <= 0x52)
			return KEYS_46[usage - 0x46];
		// Covers usage 0, usages 0x01..0x03 and everything above 0x52.
		return KeyEvent.KEYCODE_UNKNOWN;
	}
	
	/** Usages without a key code (none, roll-over errors, keys beyond the table) send nothing. */
	private void send(int action, int keyCode)
	{
		if(keyCode == KeyEvent.KEYCODE_UNKNOWN)
			return;
		// ACTION_DOWN and ACTION_UP are 0 and 1, the broadcast's types
		Intent intent = new Intent("KEY_TEST").setPackage(context.getPackageName());
		context.sendBroadcast(intent.putExtra("keyCode", keyCode).putExtra("type", action));
	}
	
	@Override
	public String toString()
	{
		// The last notification is printed in full as hex, or empty before the first processData
		// call.
		return "HidKeyboard[" + address + ", " + session + ", "
				+ (lastData == null ? "" : HexFormatter.toHexString(lastData, lastData.length)) + "]";
	}
}
