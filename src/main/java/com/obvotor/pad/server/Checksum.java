/*
 * Adds the first length bytes as signed values into an int and returns only the low 8 bits.
 */
package com.obvotor.pad.server;

/**
 * One-byte additive checksum of a firmware image, as announced in its -126 header.
 */
final class Checksum {
    private Checksum() {
    }

    /**
     * The low 8 bits of the sum of the first length bytes.
     */
    static byte compute(byte[] data, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            // Bytes add as signed values, but the final cast keeps the same low byte an unsigned
            // sum would: 0xFF and 0x02 give -1 + 2 = 1, so 0x01.
            sum += data[i];
        }
        return (byte) sum;
    }
}
