package com.caltatec.bluezime;

final class HexFormatter
{
	/**
	 * The first length bytes as upper-case hex pairs separated by spaces, e.g. "A5 06 12".
	 */
	static String toHexString(byte[] data, int length)
	{
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < length; i++)
		{
			if(i > 0)
				builder.append(' ');
			builder.append(String.format("%02X", data[i] & 0xff));
		}
		return builder.toString();
	}
}
