/*
 * Builds and reads frames for the pad link, whose five-byte header is the two PAD_HEADER bytes,
 * PAD_VERSION, the total length and the type code, with an optional payload after it. StatePacket
 * decodes a received state frame into d-pad and thumb flags plus separate bytes for the face
 * buttons, shoulders, triggers and sticks. diff compares that packet with the previous one and
 * appends key and motion events for each control that changed. Callers parse first, then call diff
 * with the prior packet or null, then read keyEvents and motionEvents. The other packet classes
 * only choose the type code that encode writes.
 */
package com.obvotor.pad.server;

import android.util.Log;
import android.view.KeyEvent;

import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;

import java.util.ArrayList;

import app.support.ByteUtils;

public final class PadProtocol {
	
	public static abstract class Packet {
		
		protected byte[] payload = null;
		
		protected byte[] frame = null;
		
		/**
		 * Fixed at construction and stamped on every event this packet emits.
		 */
		protected long timestamp = System.currentTimeMillis();
		
		protected int playerId = 1;
		
		public final void setPlayerId(int playerId) {
			this.playerId = playerId;
		}
		
		public final void setPayload(byte[] payload) {
			this.payload = payload;
		}
		
		public abstract int getType();
		
		public boolean parse(byte[] payload) {
			return false;
		}
		
		public final byte[] encode() {
			// Header, version, length (filled in below), type
			frame = new byte[] {PAD_HEADER[0], PAD_HEADER[1], PAD_VERSION, 0, (byte) getType()};
			byte[] buffer = payload != null ? ByteUtils.concat(frame, payload) : frame;
			// Length includes the five header bytes, e.g. a 2-byte payload gives 7.
			buffer[3] = (byte) buffer.length;
			return buffer;
		}
		
	};
	
	public static final class StatePacket extends Packet {

		ArrayList<PadKeyEvent> keyEvents = new ArrayList<PadKeyEvent>();
		ArrayList<PadMotionEvent> motionEvents = new ArrayList<PadMotionEvent>();
		
		/**
		 * 22 zero bytes by default so diff against a fresh packet sees bytes 5 and 6 as all
		 * released.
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
		/**
		 * Face and shoulder buttons are whole bytes here; diff treats any value above 0 as
		 * pressed.
		 */
		int buttonA = 0;
		int buttonB = 0;
		int buttonX = 0;
		int buttonY = 0;
		int buttonL1 = 0;
		int buttonR1 = 0;
		int leftTrigger = 0;
		int rightTrigger = 0;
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
			Log.d("PadProtocol", ByteUtils.toHex(buffer));
			try {
				
				raw = buffer;
				
				// Byte 5 carries one bit per control, bit 0 d-pad up through bit 7 right thumb.
				dpadUp = (buffer[5] & 0x01) > 0;
				dpadDown = (buffer[5] & 0x02) > 0;
				dpadLeft = (buffer[5] & 0x04) > 0;
				dpadRight = (buffer[5] & 0x08) > 0;
				buttonStart = (buffer[5] & 0x10) > 0;
				buttonBack = (buffer[5] & 0x20) > 0;
				buttonThumbL = (buffer[5] & 0x40) > 0;
				buttonThumbR = (buffer[5] & 0x80) > 0;
				
				buttonExtra1 = (buffer[6] & 0x01) > 0;
				buttonExtra2 = (buffer[6] & 0x02) > 0;
				
				// Bytes 7 to 12 give A, B, X, Y, L1 and R1 one byte each.
				buttonA = ByteUtils.toUnsigned(buffer[7]);
				buttonB = ByteUtils.toUnsigned(buffer[8]);
				buttonX = ByteUtils.toUnsigned(buffer[9]);
				buttonY = ByteUtils.toUnsigned(buffer[10]);
				buttonL1 = ByteUtils.toUnsigned(buffer[11]);
				buttonR1 = ByteUtils.toUnsigned(buffer[12]);
				
				leftTrigger = ByteUtils.toUnsigned(buffer[13]);
				rightTrigger = ByteUtils.toUnsigned(buffer[14]);
				
				// Stick axes are read from odd offsets 15, 17, 19 and 21 only.
				leftStickX = ByteUtils.toUnsigned(buffer[15]);
				leftStickY = ByteUtils.toUnsigned(buffer[17]);
				
				rightStickX = ByteUtils.toUnsigned(buffer[19]);
				rightStickY = ByteUtils.toUnsigned(buffer[21]);
				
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
			// Scales the clamped byte to 0..1, e.g. 255 gives 1.0 and 0 gives 0.0, with action -1
			// instead of down or up.
			addKeyEvent(keyCode, -1, (val > 0 ? ((val >= 255 ? 255 : val) / 255.0f) : 0.0f));
		}
		
		private void addKeyEvent(int keyCode, int action, float value) {
			this.keyEvents.add(new PadKeyEvent(timestamp, playerId, keyCode, action, value));
		}
		
		private void addStickEvent(int type, int x, int y) {
			this.motionEvents.add(new PadMotionEvent(timestamp, playerId, type, toAxis(x, false), toAxis(y, true)));
		}
		
		public final void diff(StatePacket o) {
			// Null means compare against defaults: released buttons, zero triggers, centred
			// sticks.
			if(o == null) o = new StatePacket();
			//Button(Key)
			if(raw[5] != o.raw[5]) {
				if(dpadUp != o.dpadUp) addButton(KeyEvent.KEYCODE_DPAD_UP, dpadUp);
				if(dpadDown != o.dpadDown) addButton(KeyEvent.KEYCODE_DPAD_DOWN, dpadDown);
				if(dpadLeft != o.dpadLeft) addButton(KeyEvent.KEYCODE_DPAD_LEFT, dpadLeft);
				if(dpadRight != o.dpadRight) addButton(KeyEvent.KEYCODE_DPAD_RIGHT, dpadRight);
				if(buttonBack != o.buttonBack) addButton(KeyEvent.KEYCODE_BACK, buttonBack);
				if(buttonStart != o.buttonStart) addButton(KeyEvent.KEYCODE_BUTTON_START, buttonStart);
				if(buttonThumbL != o.buttonThumbL) addButton(KeyEvent.KEYCODE_BUTTON_THUMBL, buttonThumbL);
				if(buttonThumbR != o.buttonThumbR) addButton(KeyEvent.KEYCODE_BUTTON_THUMBR, buttonThumbR);
			}
			
			// Only bits 0 and 1 of byte 6 are decoded, so a change in its other bits passes this
			// check without emitting anything.
			if(raw[6] != o.raw[6]) {
				if(buttonExtra1 != o.buttonExtra1) addButton(KeyEvent.KEYCODE_BUTTON_11, buttonExtra1);
				if(buttonExtra2 != o.buttonExtra2) addButton(KeyEvent.KEYCODE_BUTTON_12, buttonExtra2);
			}
			
			// Any change in the byte emits an event, so going from 100 to 200 sends another
			// ACTION_DOWN, while going to 0 sends ACTION_UP.
			if(buttonA != o.buttonA) addButton(KeyEvent.KEYCODE_BUTTON_A, buttonA > 0);
			if(buttonB != o.buttonB) addButton(KeyEvent.KEYCODE_BUTTON_B, buttonB > 0);
			if(buttonX != o.buttonX) addButton(KeyEvent.KEYCODE_BUTTON_X, buttonX > 0);
			if(buttonY != o.buttonY) addButton(KeyEvent.KEYCODE_BUTTON_Y, buttonY > 0);
			if(buttonL1 != o.buttonL1) addButton(KeyEvent.KEYCODE_BUTTON_L1, buttonL1 > 0);
			if(buttonR1 != o.buttonR1) addButton(KeyEvent.KEYCODE_BUTTON_R1, buttonR1 > 0);
			
			//Analog Key
			if(leftTrigger != o.leftTrigger) addAnalogKey(KeyEvent.KEYCODE_BUTTON_L2, leftTrigger);
			if(rightTrigger != o.rightTrigger) addAnalogKey(KeyEvent.KEYCODE_BUTTON_R2, rightTrigger);
			
			//Left Stick
			if(leftStickX != o.leftStickX || leftStickY != o.leftStickY) {
				// One motion event carries both axes, mapped by toAxis with Y inverted.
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
			// Ends clamp to ±1; below 128 divides by 128 and above by 127, e.g. 0 gives -1 and 255
			// gives 1.
			float f = v <= 0 ? -1 : (v >= 255 ? 1 : (v > 128 ? (v - 128) / 127.0f : (v - 128) / 128.0f));
			return invert ? -f : f;
		}
		
	};
	
	/**
	 * This and the classes after it parse nothing and set only the type code for encode.
	 */
	public static final class Code2Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_2;
		}
		
	};
	
	public static final class Code3Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_3;
		}
		
	};
	
	public static final class Code6Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_6;
		}
		
	};
	
	public static final class Code8Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_8;
		}
		
	};
	
	public static final class Code8bPacket extends Packet {
		
		@Override
		public int getType() {
			return P_Code_8b;
		}
		
	};
	
	public static final class Code9Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_9;
		}
		
	};
	
	public static final class Code10Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_10;
		}
		
	};
	
	public static final class Code16Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_16;
		}
		
	};
	
	public static final class Code36Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_36;
		}
		
	};
	
	public static final class Code37Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_37;
		}
		
	};
	
	public static final class Code19Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_19;
		}
		
	};
	
	public static final class Code4Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_4;
		}
		
	};
	
	public static final class Code5Packet extends Packet {
		
		@Override
		public int getType() {
			return P_Code_5;
		}
		
	};
	
	/**
	 * First two bytes of every frame from encode.
	 */
	public static final byte[] PAD_HEADER = new byte[] {(byte) 78, (byte) 71};
	
	public static final byte PAD_VERSION = 0x10;
	
	public static final int P_STATE = 1;
	
	public static final int P_Code_2 = 2;
	public static final int P_Code_3 = 3;
	public static final int P_Code_4 = 4;
	public static final int P_Code_5 = 5;
	public static final int P_Code_6 = 6;
	public static final int P_Code_8 = 8;
	/**
	 * Equal to P_Code_8, so Code8Packet and Code8bPacket produce the same header.
	 */
	public static final int P_Code_8b = 8;
	public static final int P_Code_9 = 9;
	public static final int P_Code_10 = 0xA;
	public static final int P_Code_16 = 0x10;
	public static final int P_Code_19 = 0x13;
	public static final int P_Code_36 = 0x24;
	public static final int P_Code_37 = 0x25;
	
}
