/*
 * Static facade over a ContextWorker taken from a provider, initially a DefaultContextFactory.
 * Each call fetches the worker afresh and becomes a no-op when the provider or worker is null.
 */
package org.velreren.context.executor;

import android.content.Context;
import android.widget.ImageView;

/**
 * context异步执行的帮助工具
 */
public class ContextHelper {
    private static ContextProvider provider = new DefaultContextFactory();

    private static ContextWorker getWorker() {
        return provider != null ? provider.getWorker() : null;
    }

    /**
     * 异步执行任务
     * @param runnable，执行体
     * @param name, 执行体名字
     */
    public static void execute(Runnable runnable, String name) {
        ContextWorker worker = getWorker();
        if (worker != null) {
            // When and on which thread the task runs is up to the worker.
            worker.execute(runnable, name);
        }
    }

    /**
     * 同步预准备context对象，然后返回
     * @param context，准备的context对象
     * @return 返回传入的context对象
     */
    public static Context prepareContext(Context context) {
        ContextWorker worker = getWorker();
        if (worker != null) {
            worker.prepareContext(context);
        }
        // Returns the argument itself, not the worker's return value.
        return context;
    }

    /**
     * 同步预准备ImageView
     * @param imageView，需要预准备的ImageView
     */
    public static void prepareImage(ImageView imageView) {
        ContextWorker worker = getWorker();
        if(worker != null) {
            worker.prepareImage(imageView);
        }
    }
}
