/*
 * Keeps one shared instance with a cached pool for ungrouped tasks and one single-thread executor
 * per group id, created on first use. submitTo turns a task array into work on the chosen
 * executor, either as one sequential chain or as one runnable per task.
 */
package org.velreren.basecore.taskmanager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted tasks on background threads. Tasks flagged inOrder run one after another, each
 * taking over its predecessor's data; others run side by side. Tasks of one group id run one
 * group at a time, in submission order.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private static boolean strictMode;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ConcurrentHashMap<Integer, ExecutorService> groups = new ConcurrentHashMap<Integer, ExecutorService>();

    public static TaskManager getInstance() {
        return instance;
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    public void submit(Task... tasks) {
        submitTo(pool, tasks);
    }

    public void submit(int groupId, Task... tasks) {
        ExecutorService group = groups.get(groupId);
        if (group == null) {
            // putIfAbsent followed by get makes racing callers share whichever executor was stored
            // first; the other new executor goes unused.
            groups.putIfAbsent(groupId, Executors.newSingleThreadExecutor());
            group = groups.get(groupId);
        }
        submitTo(group, tasks);
    }

    private void submitTo(ExecutorService executor, final Task[] tasks) {
        if (tasks == null || tasks.length == 0) {
            return;
        }
        // Only the first task's inOrder flag picks the mode for the whole array.
        if (tasks[0].inOrder) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Task predecessor = null;
                    for (int i = 0; i < tasks.length; i++) {
                        // The first task gets null as its predecessor; each later task gets the
                        // task that process returned just before it.
                        predecessor = tasks[i].process(predecessor, i);
                    }
                }
            });
            return;
        }
        // Each task gets its own runnable, with no predecessor and its array position as its
        // index.
        for (int i = 0; i < tasks.length; i++) {
            final Task task = tasks[i];
            final int index = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    task.process(null, index);
                }
            });
        }
    }
}
