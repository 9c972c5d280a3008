/*
 * Base class for deferred setup: init() simply runs the subclass's realInit(); the protected
 * context and processName fields are for subclasses to use.
 */
package com.iqiyi.passportsdk;

import android.content.Context;

/**
 * 延迟初始化的基类，子类在 realInit() 中实现具体初始化
 */
public abstract class LazyInit {
    private static final boolean PRINT_TIME_COST = false;
    private static final String TAG = "LazyInit";

    void init() {
        realInit();
    }

    protected Context context;
    protected String processName;

    public abstract void realInit();
}
