/*
 * Static helpers that build and print byte arrays and convert between ints and big-endian bytes,
 * masking with 0xFF so negative bytes read as 0 to 255.
 */
package app.support;

/**
 * Byte array helpers. Multi-byte numbers are big-endian.
 */
public final class ByteUtils {

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static String toHex(byte[] data) {
        // No separator: {1, 0xAB} gives "01AB".
        return toHexString(data, "");
    }

    public static String toHexString(byte[] data) {
        return toHexString(data, "");
    }

    /**
     * Two upper-case hex digits per byte with sep between bytes: {1, 0xAB} with "-" gives "01-AB".
     */
    public static String toHexString(byte[] data, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            // Masking stops sign extension: byte 0xAB is -85, and -85 & 0xFF is 171, printed "AB".
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    public static byte[] intToBytes(int value) {
        // Most significant byte first: 0x01020304 gives {1, 2, 3, 4}. Each cast keeps the low 8
        // bits.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int toInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            // Each byte shifts in from the right, so {1, 2, 3, 4} gives 0x01020304. Past four
            // bytes the first ones shift out, and an empty array gives 0.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
