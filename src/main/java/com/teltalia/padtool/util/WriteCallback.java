/*
 * Handles the result of one BLE write started by CommandHandler. On success it logs the bytes as
 * hex and removes the sent entry through the shared iterator. It sets currentKey back to 0 when no
 * further key is seen, and then posts keyLimit to send the next entry. On failure the entry stays
 * in the map and the same message is posted again after 500 ms, so the first remaining key is
 * retried.
 */
package com.teltalia.padtool.util;

import app.support.BleException;
import app.support.HexUtil;
import app.support.McuCallbackBase;

import java.util.Iterator;

final class WriteCallback extends McuCallbackBase {
    final byte[] data;
    final Iterator<Integer> pending;
    final CommandHandler handler;

    WriteCallback(CommandHandler handler, byte[] data, Iterator<Integer> pending) {
        this.handler= handler;
        this.data = data;
        this.pending = pending;
    }

    @Override
    public final void onSuccess() {
        String text = "BleSendCOnlyWriteThread,send ok:" + HexUtil.toHex(this.data);
        AppUtil.logInfo(text);
        // Iterator.remove deletes the key that next() returned in CommandHandler, which is exactly
        // the entry just written.
        this.pending.remove();
        if (!this.pending.hasNext()) {
            // Marking the queue idle lets a later addCommand post a new message and restart the
            // chain.
            handler.thread.currentKey = 0;
        }
        // Posted even when the map looks empty; the handler then finds no key and sends nothing.
        handler.thread.handler.sendEmptyMessage(handler.thread.keyLimit);
    }

    @Override
    public final void onFailure(BleException ex) {
        String text = "BleSendCOnlyWriteThread,send fail:" + HexUtil.toHex(this.data) + "\n" + ex.getDescription();
        String msg = "we send next cmd after 500 ms!";
        AppUtil.logInfo(text + "\n" + msg);
        // No entry is removed here, so the retry picks the first key again and resends the same
        // command unless the map has changed.
        handler.thread.handler.sendEmptyMessageDelayed(handler.thread.keyLimit, 500);
    }
}
