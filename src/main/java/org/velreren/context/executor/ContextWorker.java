package org.velreren.context.executor;

import android.content.Context;
import android.widget.ImageView;

/**
 * 定义执行体内部的执行方式
 */
public interface ContextWorker {

    /**
     * 异步执行任务
     *
     * @param runnable, 执行体
     * @param name,     执行体名字
     */
    void execute(Runnable runnable, String name);

    /**
     * 同步预准备context对象
     *
     * @param context, 准备的context对象
     */
    Context prepareContext(Context context);

    /**
     * 同步预准备ImageView
     *
     * @param imageView，需要预准备的会用到的ImageView
     */
    void prepareImage(ImageView imageView);
}
