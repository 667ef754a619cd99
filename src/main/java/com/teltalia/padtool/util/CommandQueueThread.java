/*
 * Runs its own Looper thread that drains a map of write commands in sequence. addCommand stores
 * bytes under a key and posts a keyLimit message when nothing is in flight, shown by currentKey
 * being 0. CommandHandler then sends one entry, and WriteCallback removes it and posts again, so
 * the chain runs until the map is empty. handler is null until run() has created it, so start()
 * must have run before addCommand, scheduleSend, cancelPending or stopLooper.
 */
package com.teltalia.padtool.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

//发送OnlyWrite类型的命令
public final class CommandQueueThread extends Thread {
    ConcurrentMap<Integer, byte[]> commands;
    Handler handler;
    int currentKey;
    /**
     * Keys must stay below this value, so it can also serve as the message what without clashing
     * with any key.
     */
    final  int keyLimit=0xaa01;//key的上限(不含)，也用作发送消息的what

    public  CommandQueueThread() {
        //创建一个线程安全的map
        this.commands = new ConcurrentHashMap<>();
    }

    public  synchronized  void stopLooper() {
        handler.getLooper().quit();
    }


    public   synchronized boolean addCommand(int key, byte[] cmd) {
        // Valid keys are 1 to 0xaa00 and not already queued; for example 0xaa00 is accepted,
        // 0xaa01 is rejected and so is 0, which is reserved as the idle marker.
        if ((key <= 0) || this.commands.containsKey(key) || (key >= keyLimit)) {
            AppUtil.logError("addCmd key is error:" + key);
            return false;
        }
        this.commands.put(key, cmd);
        // Only an idle queue is kicked; while a send is in flight, its callback posts the next
        // message itself.
        if (currentKey == 0) {
            handler.sendEmptyMessage(keyLimit);
        }
        return true;
    }
    /**
     * Removes every queued keyLimit message, including the 500 ms retry that WriteCallback posts
     * after a failed write.
     */
    public  synchronized  void cancelPending() {
        handler.removeMessages(keyLimit);
    }

    public synchronized void scheduleSend() {
        handler.sendEmptyMessage(keyLimit);
    }


    @Override
    public  final void run() {
        // Looper.prepare must come before the handler is built, since the handler binds to this
        // thread's Looper.
        Looper.prepare();

        this.handler = new CommandHandler(this, Looper.myLooper());
        Looper.loop();
    }
}
