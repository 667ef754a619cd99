/*
 * Handler bound to the queue thread's Looper that sends queued BLE commands one at a time. On each
 * message whose what equals keyLimit, it takes the first key of the shared commands map and
 * records it as currentKey. It then writes that key's bytes through AppUtil.bleConnection with a
 * WriteCallback that holds the iterator, so the callback can remove the sent entry and ask for the
 * next one.
 */
package com.teltalia.padtool.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;

final class CommandHandler extends Handler {
    final CommandQueueThread thread;

    CommandHandler(CommandQueueThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {
        // 0xaa01 与CommandQueueThread中的keyLimit相同
        if (msg.what == thread.keyLimit) {
            // A fresh iterator is taken on every message, so the send always starts from the map's
            // first key in ConcurrentHashMap iteration order, which is not insertion order; an
            // empty map ends the chain with no write.
            Iterator<Integer> item = thread.commands.keySet().iterator();
            if (item.hasNext()) {
                thread.currentKey = item.next();
                final byte[] cmd = this.thread.commands.get(thread.currentKey);
                AppUtil.bleConnection.writeDefault(cmd, new WriteCallback(this, cmd, item));
            }
        }
    }
}
