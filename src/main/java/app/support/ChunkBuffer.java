/*
 * Short names over ByteArrayOutputStream; toByteArray returns the collected bytes.
 */
package app.support;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer that chunks and single bytes are appended to.
 */
public final class ChunkBuffer extends ByteArrayOutputStream {

    public final void add(byte[] chunk) {
        write(chunk, 0, chunk.length);
    }

    public final void append(byte b) {
        write(b);
    }

    public final void clear() {
        // reset() sets the count to zero and keeps the allocated storage.
        reset();
    }
}
