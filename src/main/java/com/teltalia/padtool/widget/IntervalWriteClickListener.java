/*
 * Sends a Bluetooth interval command to the connected keyboard when its button is tapped. The text
 * field must parse to 0–255, and the packet carries that value plus a flag from loseType[0].
 * Before writing, the previous reply listener is removed and a new IntervalResultCallback is
 * registered as pending, so a reply is handled by the listener of the latest write;
 * IntervalWriteCallback removes it again if the write fails.
 */
package com.teltalia.padtool.widget;

import android.view.View;
import android.widget.EditText;

import app.support.ChunkBuffer;
import com.jalnelio.keyboardsdk.KeyboardService;
import com.teltalia.padtool.R;
import com.teltalia.padtool.util.AppUtil;

final class IntervalWriteClickListener implements View.OnClickListener {
    final TabBar tabBar;
    
    final EditText input;

    /** 存为 bt_losetype 的标记 */
    final boolean[] loseType;

    /** The reply listener of the last write; a new write or a failed one removes it. */
    IntervalResultCallback pending;

    /**
     * 构造器
     */
    IntervalWriteClickListener(final TabBar tabBar, final EditText input, boolean[] loseType) {
        this.tabBar = tabBar;
        this.input = input;
        this.loseType = loseType;
    }

    @Override
    public void onClick(View view) {
        // Without a connection and a device there is no device name to derive the service and
        // characteristic UUIDs from.
        if (AppUtil.bleConnection == null || AppUtil.bleConnection.getDevice() == null) {
            AppUtil.showToast(tabBar.context, tabBar.context.getString(R.string.asa1));
            return;
        }

        // 写入interval
        String str = input.getText().toString();
        int interval;
        byte[] data;
        try {
            interval = Integer.parseInt(str);
            // Out-of-range values go to the same catch as unparsable text, e.g. "300" and "abc"
            // both show the same error.
            if (interval < 0 || interval > 0xff) {
                throw new NumberFormatException(str);
            }
            data = new byte[4];
            // The int is split big-endian, but only data[3] (the low byte) is sent, which is why
            // only 0 to 255 are taken.
            data[3] = (byte) (interval & 0xff);
            data[2] = (byte) ((interval>>8) & 0xff);
            data[1] = (byte) ((interval>>16) & 0xff);
            data[0] = (byte) ((interval>>24) & 0xff);
        } catch (Exception e) {
            AppUtil.showToast(tabBar.context, tabBar.context.getString(R.string.asa2));
            return;
        }
        // Six bytes in all, matching the length byte: header, length, command 0x12, interval, flag
        // (0 when loseType[0] is true), and a checksum over the first five.
        ChunkBuffer chunkBuffer = new ChunkBuffer();
        chunkBuffer.append((byte) 0xA5);
        chunkBuffer.append((byte) 6);
        chunkBuffer.append((byte) 0x12);
        chunkBuffer.append(data[3]);
        chunkBuffer.append(loseType[0] ? (byte) 0 : (byte) 1);
        chunkBuffer.append(AppUtil.checksum(chunkBuffer.toByteArray()));
        AppUtil.bleConnection.removeNotify(pending);
        AppUtil.bleConnection.addNotify(pending = new IntervalResultCallback(this, interval));
        AppUtil.bleConnection.write(chunkBuffer.toByteArray(),
                KeyboardService.getUuid(AppUtil.bleConnection.getDevice().getName(), KeyboardService.ServiceUuidKind.SERVICE),
                KeyboardService.getUuid(AppUtil.bleConnection.getDevice().getName(), KeyboardService.ServiceUuidKind.CHARACTERISTIC),
                new IntervalWriteCallback(this)
        );
    }
}
