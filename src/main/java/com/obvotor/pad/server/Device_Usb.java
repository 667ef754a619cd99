/*
 * Drives a USB pad through interface 3 of a matching device, which has two interrupt endpoints.
 * connect opens and claims the interface and starts a thread running run. That thread queues
 * 32-byte reads and passes each report to onPacketReceived. disconnect clears the connected flag,
 * releases the interface and reports a state event. execCommand encodes BlePadProtocol packets and
 * sends them through writeBytes, which holds the instance lock, so its writes, connect and
 * disconnect never overlap. Incoming packets are dispatched on their third byte: input reports are
 * diffed into key and motion events for the listener, and other replies update version, serial,
 * battery and name fields or advance a firmware upgrade.
 */
package com.obvotor.pad.server;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.obvotor.pad.PadCallback;
import com.obvotor.pad.PadKeyEvent;
import com.obvotor.pad.PadMotionEvent;
import com.obvotor.pad.PadStateEvent;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import com.obvotor.pad.server.BlePadProtocol.BleCode15Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode16Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode2Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode3Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode5Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode6Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode7Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode8Packet;
import com.obvotor.pad.server.BlePadProtocol.BleCode8bPacket;
import com.obvotor.pad.server.BlePadProtocol.BleCode9Packet;
import com.obvotor.pad.server.BlePadProtocol.BleNegCode122Packet;
import com.obvotor.pad.server.BlePadProtocol.BleNegCode125Packet;
import com.obvotor.pad.server.BlePadProtocol.BleNegCode126Packet;
import com.obvotor.pad.server.BlePadProtocol.BlePacket;
import com.obvotor.pad.server.BlePadProtocol.BleStatePacket;
import app.support.ByteUtils;

public class Device_Usb extends BaseDevice implements Runnable {
	/**
	 * Each row is a vendor id and product id pair that isValidUsbDevice accepts; a device matching
	 * a row must still pass the interface and endpoint checks.
	 */
	public static final int[][] USB_IDS = { { 0x1915, 0x003B } };

	private UsbDeviceConnection usbConnection;
	private UsbInterface usbInterface;
	private UsbManager usbManager;

	private UsbEndpoint readEndpoint;
	private UsbEndpoint writeEndpoint;
	private UsbDevice usbDevice;

	/**
	 * Written by connect and disconnect under the instance lock and read without it by the read
	 * thread, so it is volatile for the loop to see the change.
	 */
	private volatile boolean connected = false;
	/**
	 * Previous successfully parsed input report, used as the baseline for the next diff; null
	 * until the first report parses, and only the read thread touches it.
	 */
	private BleStatePacket lastInputReport = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public Device_Usb(Context context, PadCallback listener, UsbDevice usbDevice) {
		// The id handed to BaseDevice is vendor and product id joined by a dot, e.g. vendor 10 and
		// product 20 give "10.20".
		super(context, listener, usbDevice.getVendorId() + "." + usbDevice.getProductId());
		this.usbDevice = usbDevice;
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Accepts a device only when its ids match a USB_IDS row, it has exactly four interfaces, and
	 * interface 3 has exactly two endpoints, both of interrupt type; null gives false. A matching
	 * row that fails a check logs and moves on to the next row. connect relies on these checks
	 * when it takes interface 3 and endpoints 0 and 1 without checking again.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static boolean isValidUsbDevice(UsbDevice device) {
		if (device == null) {
			return false;
		}
		//Check whether the device is always what we want.
		for (int i = 0; i < USB_IDS.length; i++) {
			if (device.getVendorId() == USB_IDS[i][0] && device.getProductId() == USB_IDS[i][1]) {
				//Now we have to check the interface of the adapter.
				if (device.getInterfaceCount() != 4) {
					Log.e("Device_Usb", "isValidUsbDevice: could not find interface " + device.getInterfaceCount());
					continue;
				}
				UsbInterface usbInterface = device.getInterface(3);
				if (usbInterface.getEndpointCount() != 2) {
					Log.e("Device_Usb", "isValidUsbDevice: could not find endpoint" + usbInterface.getEndpointCount());
					continue;
				}
				UsbEndpoint readEndpoint = usbInterface.getEndpoint(0);
				UsbEndpoint writeEndpoint = usbInterface.getEndpoint(1);
				if (readEndpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT ||
						writeEndpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
					Log.e("Device_Usb", "isValidUsbDevice: endpoint is not interrupt type");
					continue;
				}
				return true;
			}
		}
		return false;
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public final synchronized void disconnect() {
		super.disconnect();
		Log.d("Device_Usb", "disConnect");
		// The read loop checks this flag before each queued request; releasing the interface and
		// closing the connection end a requestWait in progress.
		connected = false;
		ready = false;
		// usbConnection is null when connect has never succeeded, so there is nothing to release.
		if (usbConnection != null) {
			usbConnection.releaseInterface(usbInterface);
			usbConnection.close();
		}
		// Reports the disconnection with codes 0 and 0 and the mac; ReadyTask reports the ready
		// state with 1 and 1.
		final PadStateEvent event = new PadStateEvent(System.currentTimeMillis(), playerId, 0, 0);
		event.setState(mac);
		try {
			listener.onStateEvent(event);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public final synchronized void connect() {
		super.connect();
		Log.d("Device_Usb", "connect");
		// Interface 3 is the one isValidUsbDevice checked; this call assumes it exists.
		final UsbInterface intf = usbDevice.getInterface(3);
		final UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
		// The true flag forces the claim, detaching any kernel driver. On failure an opened connection
		// is closed, all fields are cleared and no read thread starts.
		if (connection == null || !connection.claimInterface(intf, true)) {
			Log.d("Device_Usb", "open FAIL");
			if (connection != null) {
				connection.close();
			}
			usbInterface = null;
			usbConnection = null;
			readEndpoint = null;
			writeEndpoint = null;
			connected = false;
			return;
		}
		Log.d("Device_Usb", "open SUCCESS");
		usbInterface = intf;
		usbConnection = connection;
		// Endpoint 0 is read and 1 is write, in the order isValidUsbDevice checked them.
		readEndpoint = usbInterface.getEndpoint(0);
		writeEndpoint = usbInterface.getEndpoint(1);
		// connected is set before the thread starts, so the read loop's first check passes.
		connected = true;
		new Thread(this).start();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void run() {
		Log.d("Device_Usb", "Read thread start.");
		// One buffer and one request are reused for every read, each of at most 32 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(32);
		UsbRequest request = new UsbRequest();
		request.initialize(usbConnection, readEndpoint);
		// The loop ends when disconnect clears connected or when requestWait returns anything but
		// this request, such as null on error.
		while (connected) {
			((Buffer) buffer).clear();
			request.queue(buffer, 32);
			if (usbConnection.requestWait() == request) {
				// The copy length is the buffer position if the read advanced it, and otherwise
				// the full capacity; e.g. position 0 gives a 32-byte array.
				Log.d("Device_Usb", "read data: " + Arrays.toString(buffer.array()));
				// parse keeps the array it is given, so each packet gets its own copy of the bytes read.
				onPacketReceived(Arrays.copyOf(buffer.array(), buffer.position() > 0 ? buffer.position() : buffer.capacity()));
			} else {
				Log.e("Device_Usb", "read requestWait failed, exiting");
				break;
			}
		}
	}

	/**
	 * Sends data in one bulkTransfer on the write endpoint with a 3000 ms timeout and succeeds
	 * only when the whole array went out. It requires a successful connect first, and it waits
	 * while connect or disconnect holds the lock.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected final boolean writeBytes(byte[] data) {
		synchronized (this) {
			final int length = usbConnection.bulkTransfer(writeEndpoint, data, data.length, 3000);
			return length == data.length;
		}
	}

	/**
	 * Maps a command type to a BlePadProtocol packet and writes it. Types without a case, such as
	 * 36 and 19 from DeviceHandler, send only the leading frame and return its result.
	 */
	@Override
	public final boolean execCommand(int type, byte[] data) {
		// This fixed frame goes out before every command, and success keeps its result for the
		// branches that return without writing anything else.
		boolean success = writeBytes(new byte[]{(byte) 0xA0, 0x5A, 3, 0x19});
		Log.d("Device_Usb", "execCommand: type = " + type);
		try {
			switch (type) {
				// Starts a firmware upgrade: busy blocks vibration commands until an upgrade reply
				// or failure clears it, and data is kept as the image whose header sendFirmware
				// sends. The return value reflects only the leading frame.
				case -126:
					busy = true;
					firmware = data;
					sendFirmware();
					return success;
				// Type 2 sends the caller's data as the payload.
				case 2:
					final BlePacket packet2 = new BleCode2Packet();
					packet2.setPayload(data);
					Log.d("Device_Usb", ByteUtils.toHexString(packet2.encode()));
					success = writeBytes(packet2.encode());
					return success;
				case 3:
					final BlePacket packet3 = new BleCode3Packet();
					success = writeBytes(packet3.encode());
					Log.d("Device_Usb", ByteUtils.toHexString(packet3.encode()));
					return success;
				case 5:
					final BlePacket packet5 = new BleCode5Packet();
					success = writeBytes(packet5.encode());
					Log.d("Device_Usb", ByteUtils.toHexString(packet5.encode()));
					return success;
				case 6:
					final BlePacket packet6 = new BleCode6Packet();
					success = writeBytes(packet6.encode());
					Log.d("Device_Usb", ByteUtils.toHexString(packet6.encode()));
					return success;
				// Type 7 renames the device: the payload is 0xff followed by the name bytes, busy
				// is cleared first, and name changes only after a successful write.
				case 7:
					busy = false;
					final BlePacket packet7 = new BleCode7Packet();
					packet7.setPayload(ByteUtils.concat(new byte[]{(byte) 0xff}, data));
					success = writeBytes(packet7.encode());
					if (success)//Set device name
					{
						// The charset-name constructor can throw UnsupportedEncodingException,
						// which the outer catch handles.
						name = new String(data, "UTF-8");
					}
					Log.d("Device_Usb", ByteUtils.toHexString(packet7.encode()));
					return success;
				// Vibration on is sent only while ready, not busy and not already vibrating.
				// vibrating becomes true only after a successful write, so a repeated request
				// sends nothing and returns the frame result.
				case 8:
					if (!ready || busy || vibrating) {
						return success;
					}
					final BlePacket packetVibrateOn = new BleCode8bPacket();
					packetVibrateOn.setPayload(new byte[]{0x01});
					if (!writeBytes(packetVibrateOn.encode())) {
						return success;
					}
					Log.d("Device_Usb", mac + "  " + ByteUtils.toHexString(packetVibrateOn.encode()));
					vibrating = true;
					return true;
				case 9:
					final BlePacket packet9 = new BleCode9Packet();
					success = writeBytes(packet9.encode());
					Log.d("Device_Usb", ByteUtils.toHexString(packet9.encode()));
					return success;
				// The matching off command is guarded the same way but requires vibrating to be
				// true, and it clears vibrating after a successful write.
				case 0:
					if (!ready || busy || !vibrating) {
						return success;
					}
					final BlePacket packetVibrateOff = new BleCode8Packet();
					packetVibrateOff.setPayload(new byte[]{0x00});
					if (!writeBytes(packetVibrateOff.encode())) {
						return success;
					}
					Log.d("Device_Usb", mac + "  " + ByteUtils.toHexString(packetVibrateOff.encode()));
					vibrating = false;
					return true;
				case 15:
					final BlePacket packetBatteryUpdate = new BleCode15Packet();
					success = writeBytes(packetBatteryUpdate.encode());
					return success;
				// Type 16 sends data as the payload, then sleeps 200 ms on the caller's thread and
				// issues type 15, which writes its own leading frame. Only the first write's
				// result is returned.
				case 16:
					final BlePacket packetWhiteList = new BleCode16Packet();
					packetWhiteList.setPayload(data);
					success = writeBytes(packetWhiteList.encode());
					try {
						Thread.sleep(200L);
						execCommand(15, null);
					} catch (Exception ignored) {
					}
					return success;
				default:
					return success;
			}
		} catch (Exception e) {
			Log.e("Device_Usb", mac + " type " + type + " sendMessage fail: " + e.toString());
			e.printStackTrace();
			return success;
		}
	}

	/**
	 * Sends the upgrade header: type byte 4, the image length from intToBytes, and a three-byte
	 * checksum field whose first byte is Checksum.compute over the whole image and the rest zero.
	 * A null image or one under 10 bytes ends the upgrade with busy cleared and no event. A failed
	 * write reports state 9 with -1. On success busy stays set until a reply handled in
	 * onPacketReceived clears it.
	 */
	@Override
	protected final void sendFirmware() {
		if (firmware == null || firmware.length < 10) {
			Log.e("Device_Usb", "升级文件错误");
			Log.e("BLEOTA", "ota升级文件错误");
			busy = false;
			return;
		}
		final BlePacket packet = new BleNegCode126Packet();
		final byte[] firmwareType = new byte[]{0x04};
		final byte[] firmwareLength = ByteUtils.intToBytes(firmware.length);
		final byte[] firmwareCheckSum = new byte[3];
		firmwareCheckSum[0] = Checksum.compute(firmware, firmware.length);
		packet.setPayload(ByteUtils.concat(ByteUtils.concat(firmwareType, firmwareLength), firmwareCheckSum));
		boolean success = writeBytes(packet.encode());
		if (!success) {
			final PadStateEvent event = new PadStateEvent(System.currentTimeMillis(), getId(), 9, -1);
			try {
				listener.onStateEvent(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			busy = false;
		}
	}

	/**
	 * Reports upgrade failure as state 9 with value -1 and clears busy; listener errors are
	 * printed and dropped.
	 */
	private void reportError() {
		final PadStateEvent event = new PadStateEvent(System.currentTimeMillis(), getId(), 9, -1);
		try {
			listener.onStateEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		busy = false;
	}

	/**
	 * Writes the bytes buildQuery gives for query type 1. Null or empty bytes send nothing, and a
	 * failed write goes to reportError, which also clears busy.
	 */
	@Override
	protected final void sendQuery() {
		this.queryType = 1;
		final byte[] packetData = buildQuery(queryType);
		if (packetData != null && packetData.length > 0) {
			if (!writeBytes(packetData)) {
				reportError();
				return;
			}
		}
	}


	/**
	 * Runs on the read thread for each report. Packets under 3 bytes are dropped, byte 2 selects
	 * the handling, and status or body bytes start at index 3.
	 */
	@Override
	protected final void onPacketReceived(byte[] packetData) {
		if (packetData == null || packetData.length < 3) {
			return;
		}
		// Schedules at most one WakeLockTask per 5 s of incoming traffic. For example, after a
		// packet at t schedules one, a packet at t+3 s does not, and one at t+6 s does.
		if (System.currentTimeMillis() - lastScheduleTime > 1000 * 5) {
			lastScheduleTime = System.currentTimeMillis();
			timer.schedule(new WakeLockTask(this), 100);
		}
		final byte cmd = packetData[2];
		try {
			switch (cmd) {
				// keyStates records each key as down or up from its event's action. The report
				// becomes the baseline only after all its events are delivered, so a failed parse
				// or a listener exception leaves the old baseline.
				case 1:
					final BleStatePacket inputReport = new BleStatePacket();
					inputReport.setPlayerId(playerId);
					if (inputReport.parse(packetData)) {
						inputReport.diff(lastInputReport);
						for (PadKeyEvent event : inputReport.keyEvents) {
							listener.onKeyEvent(event);
							keyStates.put(event.getKeyCode(), event.getAction() == KeyEvent.ACTION_DOWN);
						}
						for (PadMotionEvent event : inputReport.motionEvents) {
							listener.onMotionEvent(event);
						}
						lastInputReport = inputReport;
					}
					break;
				// Firmware version comes from bytes 3 and 4 and hardware version from bytes 5 and
				// 6, each through ByteUtils.toInt.
				case 5:
					Log.d("Device_Usb", ByteUtils.toHexString(packetData));
					byte[] fwVersionBytes = new byte[2];
					System.arraycopy(packetData, 3, fwVersionBytes, 0, 2);
					fwVersion = ByteUtils.toInt(fwVersionBytes);
					byte[] hwVersionBytes = new byte[2];
					System.arraycopy(packetData, 5, hwVersionBytes, 0, 2);
					hwVersion = ByteUtils.toInt(hwVersionBytes);
					break;
				case 3:
					Log.d("Device_Usb", ByteUtils.toHexString(packetData));
					break;
				case 6:
					Log.d("Device_Usb", ByteUtils.toHexString(packetData, "-"));
					// Serial number is the dash-separated hex dump with its first 9 characters
					// removed.
					serialNumber = ByteUtils.toHexString(packetData, "-").substring(9);
					break;
				case 15:
					Log.d("Device_Usb", ByteUtils.toHexString(packetData));
					// Battery level is byte 5 and charge state is byte 6, both as signed bytes.
					batteryLevel = packetData[5];
					chargeState = packetData[6];
					break;
				case 9:
					Log.d("Device_Usb", ByteUtils.toHexString(packetData));
					// The name is 16 bytes from index 3 decoded as UTF-8 with NUL characters
					// removed, so zero padding after a short name disappears.
					deviceName = new String(packetData, 3, 16, Charset.forName("UTF-8")).replace("\0", "");
					Log.e("Device_Usb", this.deviceName);
					break;
				// Last upgrade step: status 0 in byte 3 sends the -122 packet, and if the write
				// succeeds it reports state 9 with 100 and clears busy. A non-zero status or a
				// failed write reports -1 instead.
				case -123:
					Log.e("Device_Usb", ByteUtils.toHexString(packetData));
					if (packetData[3] == 0) {
						final BlePacket packet = new BleNegCode122Packet();
						Log.e("Device_Usb", "pushRestart: " + ByteUtils.toHexString(packet.encode()));
						boolean success = writeBytes(packet.encode());
						if (success) {
							final PadStateEvent event = new PadStateEvent(System.currentTimeMillis(), getId(), 9, 100);
							try {
								listener.onStateEvent(event);
							} catch (Exception e) {
								e.printStackTrace();
							}
							busy = false;
							return;
						}
					}
					reportError();
					break;
				case -126:
					// Reply to the upgrade header: status 0 is answered with a -125 packet, and a
					// non-zero status or a failed write ends the upgrade with an error.
					if (packetData[3] != 0 || !writeBytes(new BleNegCode125Packet().encode())) {
						reportError();
					}
					break;
				case -125:
					if (packetData[3] == 0) {
						// Status 0 schedules UsbMaintenanceTask on the shared timer after 100 ms.
						timer.schedule(new UsbMaintenanceTask(this), 100);
					} else {
						reportError();
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// Exceptions, such as index errors from short packets or listener RemoteExceptions,
			// drop the packet, and the read loop keeps running.
			e.printStackTrace();
		}
	}
}
