/*
 * Buffers objects in a concurrent queue and hands them one by one to ReportDispatcher on a single
 * named background thread. enqueue adds an item and starts a fixed-rate tick every 1000 ms,
 * beginning at once. Each tick drains the queue and cancels the schedule when nothing is left, so
 * no ticks run until the next enqueue.
 */
package com.velreren.qyapm.agent.network;

import com.velreren.qyapm.agent.collector.ReportDispatcher;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskQueue {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("TaskQueue"));
    private static final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<Object>();

    private static Future scheduledFuture;
    private static final Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    static void onTick() {
        drainQueue();
    }

    private static void drainQueue() {
        while (!queue.isEmpty()) {
            try {
                // A failing item is logged and dropped, so the rest of the queue still drains.
                ReportDispatcher.dispatch(queue.remove());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The empty check and cancel share the class lock with startScheduling, so an item
        // enqueued after the check restarts the schedule after the cancel instead of being left
        // waiting.
        synchronized (TaskQueue.class) {
            if (queue.isEmpty()) {
                cancelScheduling();
            }
        }
    }

    public static synchronized void startScheduling() {
        // Scheduling only when no future exists keeps at most one tick chain running.
        if (scheduledFuture == null) {
            scheduledFuture = executor.scheduleAtFixedRate(drainTask, 0L, 1000L, TimeUnit.MILLISECONDS);
        }
    }

    public static synchronized void cancelScheduling() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    public static void enqueue(Object o) {
        queue.add(o);
        startScheduling();
    }
}
