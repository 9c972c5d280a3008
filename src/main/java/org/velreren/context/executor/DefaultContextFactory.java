/*
 * Default provider that lazily creates one HandlerExecutor and returns it on every call; the
 * synchronized getWorker keeps concurrent first calls from creating two. The executor runs tasks
 * one at a time on a background HandlerThread started by the first execute, and does no context or
 * image preparation.
 */
package org.velreren.context.executor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

/**
 * QYContext的默认实现方式
 */
@SuppressWarnings("WeakerAccess")
public class DefaultContextFactory implements ContextProvider {
    private ContextWorker worker;

    public DefaultContextFactory() {
    }

    @Override
    public synchronized ContextWorker getWorker() {
        if (worker == null) {
            worker = new HandlerExecutor();
        }
        return worker;
    }

    /**
     * 默认实现，执行方式HandlerThread，无预准备工作
     */
    private static class HandlerExecutor implements ContextWorker {
        private final Object lock = new Object();
        private HandlerThread thread;
        private Handler handler;

        HandlerExecutor() {
        }

        @Override
        public void execute(Runnable runnable, String name) {
            synchronized (lock) {
                // The thread and handler are created together under the lock, so any caller past
                // it sees a ready handler; tasks run in post order and the name argument is
                // unused.
                if (thread == null) {
                    thread = new HandlerThread("QYContextExecutor");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
            handler.post(runnable);
        }

        @Override
        public Context prepareContext(Context context) {
            return context;
        }

        @Override
        public void prepareImage(ImageView imageView) {

        }
    }
}
