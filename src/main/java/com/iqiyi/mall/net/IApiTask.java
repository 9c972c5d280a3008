package com.iqiyi.mall.net;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public abstract class IApiTask<T> implements Runnable {

    public IApiTask(String threadName) {
        // This renames the constructing thread, not the thread that later runs this task.
        Thread.currentThread().setName(threadName);
    }

    @Override
    public void run() {
        // Any exception from creation or the work is printed and swallowed, so run never throws
        // it.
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
