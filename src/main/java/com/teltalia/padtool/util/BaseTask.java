/*
 * Abstract Runnable base for tasks: run() only calls execute(), subclasses leave their result in
 * output for getOutput(), and run() itself does not call finish().
 */
package com.teltalia.padtool.util;

import app.support.ChunkBuffer;

public abstract class BaseTask implements Runnable {
    public ChunkBuffer helper = new ChunkBuffer();
    public String label;
    public String tag;
    public String output = "";

    public	BaseTask(String tag, String label)
    {
        this.label = label;
        this.tag = tag;
    }

    @Override
    public void run()
    {
        execute();
    }

    public final String getOutput()
    {
        return this.output;
    }

    public abstract void execute();
    public abstract void finish();
}
