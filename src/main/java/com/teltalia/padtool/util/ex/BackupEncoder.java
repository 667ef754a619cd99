/*
 * Base64-encodes the bytes as a single line; NO_WRAP inserts no line breaks.
 */
package com.teltalia.padtool.util.ex;

import android.util.Base64;

/**
 * Encodes the backup zip for its copy on external storage.
 */
public final class BackupEncoder {

    public byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
