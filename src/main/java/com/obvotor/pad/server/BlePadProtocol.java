/*
 * Builds and reads frames for the BLE pad link, where every packet type shares BlePacket and its
 * encode writes a three-byte header (0x20, total length, type code) followed by an optional
 * payload from setPayload. BleStatePacket is the only type that parses anything: parse decodes a
 * state frame into button flags, trigger bytes and stick bytes. diff then compares it with the
 * previous state packet and appends key and motion events for whatever changed. Callers parse the
 * new packet first, then call diff with the prior packet (or null), then read keyEvents and
 * motionEvents. The other classes only fix the type code that encode writes.
 */
package com.obvotor.pad.server;

import android.util.Log;
import android.view.KeyEvent;

import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;

import java.util.ArrayList;

import app.support.ByteUtils;

public final class BlePadProtocol {
	
	public static abstract class BlePacket {
		
		/**
		 * Bytes appended after the header by encode; when null, the frame is the header alone.
		 */
		protected byte[] payload = null;
		
		protected byte[] frame = null;
		
		/**
		 * Set once at construction, so every event a packet produces carries the time it was
		 * created rather than the time diff runs.
		 */
		protected long timestamp = System.currentTimeMillis();
		
		/**
		 * Copied into every key and motion event; 1 unless setPlayerId is called before diff.
		 */
		protected int playerId = 1;
		
		public final void setPlayerId(int playerId) {
			this.playerId = playerId;
		}
		
		public final void setPayload(byte[] payload) {
			this.payload = payload;
		}
		
		public abstract int getType();
		
		/**
		 * Default for packet types that are only sent; returns false to mean nothing was decoded.
		 */
		public boolean parse(byte[] payload) {
			return false;
		}
		
		public final byte[] encode() {
			// Header, length (filled in below), type
			frame = new byte[] {0x20, 0x00, (byte)getType()};
			// With a null payload the buffer is the frame array itself, so the length byte written
			// next also lands in frame.
			byte[] buffer = payload != null ? ByteUtils.concat(frame, payload) : frame;
			// Length counts the header too, so a 4-byte payload gives 3 + 4 = 7 in byte 1.
			buffer[1] = (byte) buffer.length;
			return buffer;
		}
		
	};
	
  public static final class BleStatePacket extends BlePacket {

		ArrayList<PadKeyEvent> keyEvents = new ArrayList<PadKeyEvent>();
		ArrayList<PadMotionEvent> motionEvents = new ArrayList<PadMotionEvent>();
		
		/**
		 * Starts as 22 zero bytes, so a fresh packet used as a baseline in diff has every button
		 * byte at zero.
		 */
		byte[] raw = new byte[22];

		boolean dpadUp = false;
		boolean dpadDown = false;
		boolean dpadLeft = false;
		boolean dpadRight = false;
		boolean buttonStart = false;
		boolean buttonBack = false;  // Back
		boolean buttonThumbL = false;
		boolean buttonThumbR = false;
		boolean buttonExtra1 = false;
		boolean buttonExtra2 = false;
		boolean buttonA = false;
		boolean buttonB = false;
		boolean buttonX = false;
		boolean buttonY = false;
		boolean buttonL1 = false;
		boolean buttonR1 = false;
		int leftTrigger = 0;
		int rightTrigger = 0;
		/**
		 * 128 is the stick centre, which toAxis maps to exactly 0.
		 */
		int leftStickX = 128;
		int leftStickY = 128;
		int rightStickX = 128;
		int rightStickY = 128;
		
		@Override
		public int getType() {
			return P_STATE;
		}
		
		@Override
		public final boolean parse(byte[] buffer) {
			Log.d(TAG, ByteUtils.toHex(buffer));
			try {
				
				// raw keeps the caller's array, and diff compares its bytes 3 and 4 against the
				// previous packet's raw.
				raw = buffer;
				
				// Byte 3 holds one bit per control, from bit 0 for d-pad up through bit 7 for the
				// right thumb button.
				dpadUp = (buffer[3] & 0x01) > 0;
				dpadDown = (buffer[3] & 0x02) > 0;
				dpadLeft = (buffer[3] & 0x04) > 0;
				dpadRight = (buffer[3] & 0x08) > 0;
				buttonStart = (buffer[3] & 0x10) > 0;
				buttonBack = (buffer[3] & 0x20) > 0;
				buttonThumbL = (buffer[3] & 0x40) > 0;
				buttonThumbR = (buffer[3] & 0x80) > 0;
				
				// Byte 4 holds the two extra buttons in bits 0 and 1 and the face and shoulder
				// buttons in bits 2 to 7.
				buttonExtra1 = (buffer[4] & 0x01) > 0;
				buttonExtra2 = (buffer[4] & 0x02) > 0;
				
				buttonA = (buffer[4] & 0x04) > 0;
				buttonB = (buffer[4] & 0x08) > 0;
				buttonX = (buffer[4] & 0x10) > 0;
				buttonY = (buffer[4] & 0x20) > 0;
				buttonL1 = (buffer[4] & 0x40) > 0;
				buttonR1 = (buffer[4] & 0x80) > 0;
				
				leftTrigger = ByteUtils.toUnsigned(buffer[5]);
				rightTrigger = ByteUtils.toUnsigned(buffer[6]);
				
				// Stick axes sit at every second byte (7, 9, 11, 13); the bytes between them are
				// not read.
				leftStickX = ByteUtils.toUnsigned(buffer[7]);
				leftStickY = ByteUtils.toUnsigned(buffer[9]);
				
				rightStickX = ByteUtils.toUnsigned(buffer[11]);
				rightStickY = ByteUtils.toUnsigned(buffer[13]);
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}
		
		private void addButton(int keyCode, boolean val) {
			addKeyEvent(keyCode, val ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, 1.0f);
		}
		
		private void addAnalogKey(int keyCode, int val) {
			// Clamps at 255 and scales to 0..1, e.g. 128 gives 128 / 255 ≈ 0.502; action -1 marks
			// an analog value instead of a press or release.
			addKeyEvent(keyCode, -1, (val > 0 ? ((val >= 255 ? 255 : val) / 255.0f) : 0.0f));
		}
		
		private void addKeyEvent(int keyCode, int action, float value) {
			this.keyEvents.add(new PadKeyEvent(timestamp, playerId, keyCode, action, value));
		}
		
		private void addStickEvent(int type, int x, int y) {
			this.motionEvents.add(new PadMotionEvent(timestamp, playerId, type, toAxis(x, false), toAxis(y, true)));
		}
		
		public final void diff(BleStatePacket o) {
			// A null previous packet becomes a default one: all buttons released, triggers 0,
			// sticks centred, raw all zero.
			if(o == null) o = new BleStatePacket();
			//Button(Key)
			if(raw[3] != o.raw[3]) {
				if(dpadUp != o.dpadUp) addButton(KeyEvent.KEYCODE_DPAD_UP, dpadUp);
				if(dpadDown != o.dpadDown) addButton(KeyEvent.KEYCODE_DPAD_DOWN, dpadDown);
				if(dpadLeft != o.dpadLeft) addButton(KeyEvent.KEYCODE_DPAD_LEFT, dpadLeft);
				if(dpadRight != o.dpadRight) addButton(KeyEvent.KEYCODE_DPAD_RIGHT, dpadRight);
				if(buttonBack != o.buttonBack) addButton(KeyEvent.KEYCODE_BACK, buttonBack);
				if(buttonStart != o.buttonStart) addButton(KeyEvent.KEYCODE_BUTTON_START, buttonStart);
				if(buttonThumbL != o.buttonThumbL) addButton(KeyEvent.KEYCODE_BUTTON_THUMBL, buttonThumbL);
				if(buttonThumbR != o.buttonThumbR) addButton(KeyEvent.KEYCODE_BUTTON_THUMBR, buttonThumbR);
			}
			
			if(raw[4] != o.raw[4]) {
				if(buttonExtra1 != o.buttonExtra1) addButton(KeyEvent.KEYCODE_BUTTON_11, buttonExtra1);
				if(buttonExtra2 != o.buttonExtra2) addButton(KeyEvent.KEYCODE_BUTTON_12, buttonExtra2);
				
				if(buttonA != o.buttonA) addButton(KeyEvent.KEYCODE_BUTTON_A, buttonA);
				if(buttonB != o.buttonB) addButton(KeyEvent.KEYCODE_BUTTON_B, buttonB);
				if(buttonX != o.buttonX) addButton(KeyEvent.KEYCODE_BUTTON_X, buttonX);
				if(buttonY != o.buttonY) addButton(KeyEvent.KEYCODE_BUTTON_Y, buttonY);
				if(buttonL1 != o.buttonL1) addButton(KeyEvent.KEYCODE_BUTTON_L1, buttonL1);
				if(buttonR1 != o.buttonR1) addButton(KeyEvent.KEYCODE_BUTTON_R1, buttonR1);
			}
			
			//Analog Key
			if(leftTrigger != o.leftTrigger) addAnalogKey(KeyEvent.KEYCODE_BUTTON_L2, leftTrigger);
			if(rightTrigger != o.rightTrigger) addAnalogKey(KeyEvent.KEYCODE_BUTTON_R2, rightTrigger);
			
			//Left Stick
			if(leftStickX != o.leftStickX || leftStickY != o.leftStickY) {
				// Both axes are sent together whenever either moves, with Y inverted by toAxis.
				addStickEvent(200, leftStickX, leftStickY);
			}
			
			//Right Stick
			if(rightStickX != o.rightStickX || rightStickY != o.rightStickY) {
				addStickEvent(201, rightStickX, rightStickY);
			}
	    }
		
		// Maps a raw 0..255 axis value (128 = centre) to -1..1
		private static float toAxis(int v, boolean invert) {
			if(v == 128) {
				return 0.0f;
			}
			// Below centre divides by 128 and above by 127 so both ends reach exactly ±1, e.g. 64
			// gives -0.5 and 192 gives 64 / 127 ≈ 0.504.
			float f = v <= 0 ? -1 : (v >= 255 ? 1 : (v > 128 ? (v - 128) / 127.0f : (v - 128) / 128.0f));
			return invert ? -f : f;
		}
		
	};
	
	/**
	 * This and the following classes parse nothing and differ only in the type code encode writes.
	 */
	public static final class BleCode2Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_2;
		}
		
	};
	
	public static final class BleCode3Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_3;
		}
		
	};
	
	public static final class BleCode5Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_5;
		}
		
	};
	
	public static final class BleCode8Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_8;
		}
		
	};
	
	public static final class BleCode8bPacket extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_8b;
		}
		
	};
	
	public static final class BleNegCode125Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_Neg_125;
		}
		
	};
	
	public static final class BleNegCode126Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_Neg_126;
		}
		
	};
	
	public static final class BleNegCode122Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_Neg_122;
		}
		
	};
	
	public static final class BleCode7Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_7;
		}
		
	};
	
	public static final class BleCode9Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_9;
		}
		
	};
	
	public static final class BleCode15Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_15;
		}
		
	};
	
	public static final class BleCode16Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_16;
		}
		
	};
	
	public static final class BleCode6Packet extends BlePacket {
		
		@Override
		public int getType() {
			return P_Code_6;
		}
		
	};
	
	public static final String TAG = "PadProtocol_Ble";
	
	public static final int P_STATE = 1;
	
	public static final int P_Code_2 = 2;
	public static final int P_Code_3 = 3;
	public static final int P_Code_5 = 5;
	public static final int P_Code_6 = 6;
	public static final int P_Code_7 = 7;
	public static final int P_Code_8 = 8;
	/**
	 * Same value as P_Code_8, so BleCode8Packet and BleCode8bPacket encode identical headers.
	 */
	public static final int P_Code_8b = 8;
	public static final int P_Code_9 = 0x09;
	public static final int P_Code_15 = 0x0F;
	public static final int P_Code_16 = 0x10;
  /**
   * Negative codes are cast to a byte in encode, so -122 is stored as the two's-complement byte of
   * -122.
   */
  public static final int P_Code_Neg_122 = -122;
  public static final int P_Code_Neg_125 = -125;
  public static final int P_Code_Neg_126 = -126;
	
}
