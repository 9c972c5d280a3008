package com.iqiyi.video.download.filedownload.downloader.base;

import app.download.manager.TaskListener;
import app.download.manager.TaskManager;
import app.download.task.TaskCallback;
import app.download.task.TaskExecutor;

import com.iqiyi.video.download.filedownload.strategy.AbstractTaskStrategy;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.video.module.download.exbean.TaskBean;

/**
 * A queue of tasks, each run by its own TaskExecutor, at most as many at once as the strategy lets
 * run. The listener hears: onNodeResume when a task starts, onNodeUpdate on its progress,
 * onNodeRemove when it completes, onNodeError when it fails, onNodePause when it is paused or
 * aborted, onAddList/onInsertList when tasks are added/removed, onAllStarted/onAllPaused/
 * onAllRemoved for the whole queue, and onIdle when no task runs any more.
 */
public abstract class BaseDownloader<B extends TaskBean> implements TaskManager<B> {
    private static final String TAG = "BaseDownloader";

    protected final List<B> tasks = new CopyOnWriteArrayList<>();
    private final Map<String, TaskExecutor<B>> executors = new ConcurrentHashMap<>();
    protected final AbstractTaskStrategy strategy;
    private volatile TaskListener<B> listener;
    private volatile boolean autoStart = true;
    private volatile boolean paused;
    private volatile boolean started;
    protected int maxConcurrency;
    protected int retryCount;

    protected BaseDownloader(AbstractTaskStrategy strategy) {
        this.strategy = strategy;
    }

    /** The executor that runs one task. */
    protected abstract TaskExecutor<B> createExecutor(B task);

    public abstract String getName();

    @Override
    public void setListener(TaskListener<B> listener) {
        this.listener = listener;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isRunning() {
        return !strategy.isIdle();
    }

    @Override
    public boolean containsTask(String id) {
        return findTask(id) != null;
    }

    /** A task is running or starting. */
    @Override
    public boolean hasPending() {
        for (B task : tasks) {
            int status = executorOf(task).getStatus();
            if (status == TaskExecutor.status_started || status == TaskExecutor.status_starting) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<B> getTasks() {
        return new ArrayList<>(tasks);
    }

    /** Tasks whose id is queued already are left out; false when none was added. */
    @Override
    public boolean addTasks(List<B> newTasks) {
        if (newTasks == null || newTasks.isEmpty()) {
            return false;
        }
        List<B> added = new ArrayList<>();
        for (B task : newTasks) {
            if (task != null && !containsTask(task.getId())) {
                tasks.add(task);
                added.add(task);
            }
        }
        if (added.isEmpty()) {
            return false;
        }
        TaskListener<B> l = listener;
        if (l != null) {
            l.onAddList(added);
        }
        if (autoStart) {
            resumeAll();
        }
        return true;
    }

    /** Sets the given status (an Integer param) on each task found; false when none was. */
    @Override
    public boolean updateTasks(List<String> keys, int type, Object params) {
        boolean updated = false;
        if (keys == null || !(params instanceof Integer)) {
            return false;
        }
        for (String key : keys) {
            B task = findTask(key);
            if (task != null) {
                executorOf(task).setStatus((Integer) params);
                updated = true;
            }
        }
        return updated;
    }

    /** Starts each waiting or failed task, as far as the strategy lets them run. */
    @Override
    public void resumeAll() {
        paused = false;
        for (B task : tasks) {
            int status = executorOf(task).getStatus();
            if (status == TaskExecutor.status_waiting || status == TaskExecutor.status_error) {
                startTask(task.getId());
            }
        }
        TaskListener<B> l = listener;
        if (l != null) {
            l.onAllStarted();
        }
    }

    /** Starts each waiting task, as far as the strategy lets them run. */
    public void startAllWaiting() {
        paused = false;
        for (B task : tasks) {
            if (executorOf(task).getStatus() == TaskExecutor.status_waiting) {
                startTask(task.getId());
            }
        }
    }

    /**
     * Starts one task now, from any status but running; when the strategy is busy it waits for a
     * running task to end. False when it was not started.
     */
    public boolean startTask(String id) {
        B task = findTask(id);
        if (task == null) {
            return false;
        }
        TaskExecutor<B> executor = executorOf(task);
        if (strategy.isBusy()) {
            strategy.markWaiting(id);
            DownloadLogger.logDebug(TAG, getName(), " busy, task waits:", id);
            return false;
        }
        strategy.markRunning(id);
        started = true;
        int result = executor.start(executor.getStatus());
        if (result != TaskExecutor.start_success && result != TaskExecutor.start_failed_status_is_starting) {
            strategy.markEnded(id);
            return false;
        }
        return true;
    }

    @Override
    public boolean pauseTask(String taskId) {
        B task = findTask(taskId);
        return task != null && executorOf(task).pause() == TaskExecutor.pause_success;
    }

    /** Pauses every running task. */
    public void stopAll() {
        paused = true;
        for (B task : tasks) {
            int status = executorOf(task).getStatus();
            if (status == TaskExecutor.status_started || status == TaskExecutor.status_starting) {
                executorOf(task).pause();
            }
        }
        TaskListener<B> l = listener;
        if (l != null) {
            l.onAllPaused();
        }
    }

    @Override
    public boolean removeTask(String taskId) {
        List<String> ids = new ArrayList<>();
        ids.add(taskId);
        return removeTasks(ids);
    }

    /** Aborts the tasks (a running one stops) and drops them from the queue. */
    @Override
    public boolean removeTasks(List<String> keys) {
        if (keys == null) {
            return false;
        }
        List<B> removed = new ArrayList<>();
        for (String key : keys) {
            B task = findTask(key);
            if (task != null) {
                executorOf(task).abort();
                tasks.remove(task);
                executors.remove(key);
                strategy.markEnded(key);
                removed.add(task);
            }
        }
        if (removed.isEmpty()) {
            return false;
        }
        TaskListener<B> l = listener;
        if (l != null) {
            l.onInsertList(removed, 0);
        }
        return true;
    }

    @Override
    public void clear() {
        List<String> ids = new ArrayList<>();
        for (B task : tasks) {
            ids.add(task.getId());
        }
        removeTasks(ids);
        TaskListener<B> l = listener;
        if (l != null) {
            l.onAllRemoved();
        }
    }

    @Override
    public void setConcurrency(int maxConcurrency) {
        this.maxConcurrency = maxConcurrency;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    protected B findTask(String id) {
        if (id == null) {
            return null;
        }
        for (B task : tasks) {
            if (id.equals(task.getId())) {
                return task;
            }
        }
        return null;
    }

    private TaskExecutor<B> executorOf(B task) {
        TaskExecutor<B> executor = executors.get(task.getId());
        if (executor == null) {
            executor = createExecutor(task);
            executor.setListener(new ExecutorCallback());
            TaskExecutor<B> existing = executors.putIfAbsent(task.getId(), executor);
            if (existing != null) {
                executor = existing;
            }
        }
        return executor;
    }

    /** After a task ends: the next waiting ones start while the strategy lets them; idle is told. */
    private void onTaskEnded(B task) {
        strategy.markEnded(task.getId());
        if (!paused) {
            for (B next : tasks) {
                if (strategy.isBusy()) {
                    break;
                }
                if (next != task && executorOf(next).getStatus() == TaskExecutor.status_waiting) {
                    startTask(next.getId());
                }
            }
        }
        TaskListener<B> l = listener;
        if (l != null && strategy.isIdle()) {
            l.onIdle();
        }
    }

    private class ExecutorCallback implements TaskCallback<B> {
        @Override
        public void onStart(B task) {
            TaskListener<B> l = listener;
            if (l != null) {
                l.onNodeResume(task);
            }
        }

        @Override
        public void onFinish(B task) {
            TaskListener<B> l = listener;
            if (l != null) {
                l.onNodeRemove(task);
            }
            onTaskEnded(task);
        }

        @Override
        public void onError(B task, String error, boolean removeFile) {
            TaskListener<B> l = listener;
            if (l != null) {
                l.onNodeError(task);
            }
            onTaskEnded(task);
        }

        @Override
        public void onProgress(B task, long progress) {
            TaskListener<B> l = listener;
            if (l != null) {
                l.onNodeUpdate(task);
            }
        }

        @Override
        public void onPause(B task) {
            TaskListener<B> l = listener;
            if (l != null) {
                l.onNodePause(task);
            }
            onTaskEnded(task);
        }

        @Override
        public void onAbort(B task) {
            TaskListener<B> l = listener;
            if (l != null) {
                l.onNodePause(task);
            }
            onTaskEnded(task);
        }
    }
}
