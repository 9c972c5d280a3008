/*
 * Runnable that renames its running thread, gets an API object from createApiInstance and passes
 * it to doInBackground. Any Exception from either step is printed and swallowed, so nothing
 * escapes run and the caller gets no failure signal.
 */
package com.iqiyi.mall.net;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public abstract class IApiTask<T> implements Runnable {

    private final String threadName;

    public IApiTask(String threadName) {
        // The name is applied to the thread that later runs this task.
        this.threadName = threadName;
    }

    @Override
    public void run() {
        // The rename lasts for that thread, so a pooled thread keeps this name until the next task
        // sets another.
        Thread.currentThread().setName(threadName);
        try {
            T t = createApiInstance();
            doInBackground(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract T createApiInstance();

    public abstract void doInBackground(T api) throws IOException, JsonSyntaxException, JsonIOException;
}
