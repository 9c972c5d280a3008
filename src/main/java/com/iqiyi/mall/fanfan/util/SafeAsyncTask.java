/*
 * AsyncTask base whose result type is always Void and whose background work goes through
 * runInBackground.
 */
package com.iqiyi.mall.fanfan.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * SafeAsyncTask<br/>
 *基本和AsyncTask相同，区别是后台执行中的RuntimeException都会被catch，assert会让debug失败
 *
 */
public abstract class SafeAsyncTask<Params, Progress> extends AsyncTask<Params, Progress, Void>  {

    /**
     * protect constructor, requiring context
     */
    protected SafeAsyncTask(final Context context) {
    }

    @Override
    protected final Void doInBackground(final Params... args) {
        try {
            // A RuntimeException thrown here is swallowed and the task still completes with a null
            // result; runInBackground declares no checked exceptions, so none can reach this
            // point.
            runInBackground(args);
        } catch (final RuntimeException e) {
            return null;
        }
        return null;
    }

    protected abstract void runInBackground(final Params... args);
}
