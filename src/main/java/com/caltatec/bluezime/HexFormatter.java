/*
 * Formats the first bytes of an array as spaced hex.
 */
package com.caltatec.bluezime;

import java.util.Arrays;

import app.support.ByteUtils;

final class HexFormatter
{
	/**
	 * The first length bytes as upper-case hex pairs separated by spaces, e.g. "A5 06 12".
	 */
	static String toHexString(byte[] data, int length)
	{
		// copyOf pads with zeros past the end of the data: {0xA5} with length 3 gives "A5 00 00".
		// A negative length throws.
		return ByteUtils.toHexString(Arrays.copyOf(data, length), " ");
	}
}
