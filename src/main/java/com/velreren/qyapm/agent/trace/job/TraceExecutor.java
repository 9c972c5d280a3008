/*
 * ExecutorService wrapper around a bounded thread pool for trace work; every interface method
 * delegates to the wrapped pool. create builds a pool with one core thread, a maximum equal to the
 * CPU count, a 1024-slot queue and low-priority named threads. Tasks that do not fit are logged
 * and dropped instead of throwing.
 */
package com.velreren.qyapm.agent.trace.job;

import android.os.Process;

import com.velreren.qyapm.agent.logging.ApmLog;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TraceExecutor implements ExecutorService {

    /**
     * Cached CPU count shared by all pools; 0 means it has not been computed yet.
     */
    private static volatile int poolSize = 0;

    private final ExecutorService executor;

    private TraceExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public static TraceExecutor create(final String name) {
        // ThreadPoolExecutor adds threads beyond the core one only when the queue is full, so up
        // to 1024 tasks wait behind a single thread before more start. A zero keep-alive lets
        // those extra threads exit as soon as they go idle.
        ThreadPoolExecutor netPoolExecutor = new ThreadPoolExecutor(1, getDefaultPoolSize(), 0,
                TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1024),
                new NamedThreadFactory(name), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                ApmLog.logDebugHttp("Rejected runnable type : " + name);
            }
        });
        return new TraceExecutor(netPoolExecutor);
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws
            InterruptedException {
        return executor.invokeAll(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException,
            ExecutionException {
        return executor.invokeAny(tasks);
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public void shutdown() {
        executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
                                         TimeUnit uint) throws InterruptedException {
        return executor.invokeAll(tasks, timeout, uint);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit
            unit) throws InterruptedException, ExecutionException, TimeoutException {
        return executor.invokeAny(tasks, timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return executor.submit(task, result);
    }

    /**
     * At least 1, for example 8 on an eight-core device. It is computed on first use and reused by
     * later create calls.
     */
    private static int getDefaultPoolSize() {
        if (poolSize == 0) {
            poolSize = Math.max(1, Runtime.getRuntime().availableProcessors());
        }
        return poolSize;
    }

    @Override
    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    /**
     * Gives each pool's threads numbered names: a pool named biz yields qyapm-net-biz0, then
     * qyapm-net-biz1.
     */
    private final static class NamedThreadFactory implements ThreadFactory {
        private String name;
        private int count;

        public NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            ApmLog.logVerbose("Create qyapm-network-thread- + " + name + count);
            Thread thread = new Thread(r, "qyapm-net-" + name + count) {
                @Override
                public void run() {
                    // Priority is lowered inside the new thread, before the pool's worker loop
                    // starts, because setThreadPriority with a single argument applies to the
                    // calling thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };
            count++;
            return thread;
        }
    }
}
