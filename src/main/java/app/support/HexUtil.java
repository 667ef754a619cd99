/*
 * Null-tolerant, space-separated variant of ByteUtils.toHexString.
 */
package app.support;

public final class HexUtil {

    /**
     * Upper-case hex, one space between bytes: {0x0A, 0xFF} gives "0A FF". Null or empty gives "".
     */
    public static String toHex(byte[] data) {
        return data == null ? "" : ByteUtils.toHexString(data, " ");
    }
}
