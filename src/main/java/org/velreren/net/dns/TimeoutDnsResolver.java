/*
 * Wraps another resolver so that each lookup runs on an executor and the caller waits at most a
 * timeout, which is 6000 ms unless a positive value is given. Empty hostnames fail at once, and
 * hosts skipped by the configured timeout filter go straight to the delegate on the calling
 * thread. Interruption, a delegate failure and a timeout are each rethrown as a distinct
 * UnknownHostException subtype with the original exception as cause. The executor comes from the
 * shared executor provider when it supplies one; otherwise a private pool is built.
 */
package org.velreren.net.dns;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.NetConfigHolder;
import org.velreren.net.NetLog;
import org.velreren.net.exception.ExecuteDnsException;
import org.velreren.net.exception.InterruptDnsException;
import org.velreren.net.exception.TimeoutDnsException;
import org.velreren.net.thread.ExecutorProvider;

import qiyi.extension.DnsResult;
import qiyi.extension.QYDns;

public class TimeoutDnsResolver implements QYDns {
    /**
     * Keeps the default when the constructor receives zero or a negative timeout.
     */
    private long timeoutMs = 6000L;
    private Executor executor;
    /**
     * Holds no tasks; it only hands each task directly to a thread, and it is used only by the
     * private pool.
     */
    private BlockingQueue<Runnable> queue;
    private QYDns delegate;

    /**
     * A null delegate becomes SystemDns, and the pool sizes matter only when the provider gives no
     * DNS executor.
     */
    public TimeoutDnsResolver(int corePoolSize, int maxPoolSize, long timeoutMs, QYDns delegate) {
        this.queue = new SynchronousQueue<>();
        this.delegate = delegate;
        if (delegate == null) {
            this.delegate = new SystemDns();
        }

        ExecutorProvider executorProvider = NetConfigHolder.getInstance().getExecutorProvider();
        if (executorProvider != null) {
            this.executor = executorProvider.getDnsExecutor();
        }

        if (null == this.executor) {
            this.createExecutor(corePoolSize, maxPoolSize);
        }

        if (timeoutMs > 0L) {
            this.timeoutMs = timeoutMs;
        }

    }

    private void createExecutor(int corePoolSize, int maxPoolSize) {
        // Each task goes to an idle or new thread up to maxPoolSize, and threads above the core
        // count exit after 30 s idle. Past that limit, CallerRunsPolicy runs the lookup inside
        // execute on the calling thread, so execute returns only after it finishes and the timeout
        // does not bound it.
        this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30L, TimeUnit.SECONDS, this.queue, new ThreadFactory() {
            AtomicInteger threadCount = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                // Threads are named TimeoutDns#1, TimeoutDns#2 and so on.
                return new Thread(r, "TimeoutDns#" + this.threadCount.incrementAndGet());
            }
        }, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    @Override
    public DnsResult resolveHost(final String host) throws UnknownHostException {
        if (TextUtils.isEmpty(host)) {
            throw new UnknownHostException("Empty hostname");
        } else if (NetConfigHolder.getInstance().getDnsTimeoutFilter().shouldSkip(host)) {
            // Hosts excluded from the timeout wrapper are resolved directly
            return this.delegate.resolveHost(host);
        } else {
            try {
                FutureTask<DnsResult> task = new FutureTask<>(new Callable<DnsResult>() {
                    @Override
                    public DnsResult call() throws UnknownHostException {
                        NetLog.d("TimeoutDns: thread = %s", new Object[]{Thread.currentThread().getName()});
                        return TimeoutDnsResolver.this.delegate.resolveHost(host);
                    }
                });
                this.executor.execute(task);
                // The task is not cancelled on timeout; the delegate lookup keeps running on its
                // thread while the caller gets the exception.
                return task.get(this.timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                UnknownHostException dnsException = new InterruptDnsException("DNS failed for " + host);
                dnsException.initCause(interruptedException);
                throw dnsException;
            } catch (ExecutionException executionException) {
                // The delegate's own UnknownHostException sits inside the ExecutionException, two
                // levels down the cause chain.
                UnknownHostException dnsException = new ExecuteDnsException("DNS failed for " + host);
                dnsException.initCause(executionException);
                throw dnsException;
            } catch (TimeoutException timeoutException) {
                UnknownHostException dnsException = new TimeoutDnsException("DNS timeout for " + host + " after " + this.timeoutMs + " ms.");
                dnsException.initCause(timeoutException);
                throw dnsException;
            }
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // Applies the same empty-host, filter and timeout handling as resolveHost, and its
        // exceptions propagate unchanged.
        DnsResult result = this.resolveHost(host);
        return result.getAddresses();
    }
}
