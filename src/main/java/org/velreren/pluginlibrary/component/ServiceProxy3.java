/*
 * Service proxy variant of ServiceProxy1 that uses its own base context as service context and its
 * class name as tag.
 */
package org.velreren.pluginlibrary.component;

import android.content.Context;

/**
 * 透明代理Service, 处理Service 逻辑
 */
public class ServiceProxy3 extends ServiceProxy1 {
    private static final String TAG = ServiceProxy3.class.getSimpleName();

    @Override
    public Context getServiceContext() {
        return getBaseContext();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
