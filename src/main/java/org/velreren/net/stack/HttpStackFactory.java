package org.velreren.net.stack;

import android.content.Context;

import org.velreren.net.NetConfigHolder;

/**
 * 用于外部创建http请求栈
 */
public interface HttpStackFactory {
    /**
     * 用于外部传入Http请求栈对象。
     *
     * @param context 外部传入的上下文context.
     * @return 外部创建的HTTPStack对象.
     */
    HttpStack createStack(Context context, NetConfigHolder.NetConfig netConfig);
}
