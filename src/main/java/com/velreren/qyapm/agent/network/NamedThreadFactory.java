/*
 * Creates executor threads with readable names of the form qyapm_<factoryName>-<n>, numbered from
 * 1, in a fixed thread group, as normal-priority, non-daemon threads.
 */
package com.velreren.qyapm.agent.network;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    final AtomicInteger threadNumber;
    final String namePrefix;
    final ThreadGroup group;

    public NamedThreadFactory(String factoryName) {
        this.threadNumber = new AtomicInteger(1);
        SecurityManager securityManager = System.getSecurityManager();
        // The group comes from the security manager when one is installed, otherwise from the
        // thread constructing the factory.
        this.group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "qyapm_" + factoryName + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // A stack size of 0 means the platform default; getAndIncrement keeps numbers unique
        // across concurrent calls, e.g. "TaskQueue" yields qyapm_TaskQueue-1, then -2.
        Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
        // New threads inherit daemon status and priority from the creating thread, so both are
        // reset; 5 is Thread.NORM_PRIORITY.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != 5) {
            thread.setPriority(5);
        }
        return thread;
    }
}
