package com.iqiyi.video.download.filedownload.strategy;

import app.download.task.TaskComparator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.video.module.download.exbean.DownloadBean;

/**
 * The running and waiting task ids of one downloader, which the strategies' limits are read from.
 * The downloader marks a task running when it starts it, waiting when a limit holds it back, and
 * ended when it stops.
 */
public abstract class AbstractTaskStrategy<B extends DownloadBean> implements TaskStrategy<B> {
    protected final List<String> runningTasks = new CopyOnWriteArrayList<>();
    protected final List<String> waitingTasks = new CopyOnWriteArrayList<>();
    protected volatile boolean enabled = true;
    protected TaskComparator<B> callback;

    public void markRunning(String id) {
        waitingTasks.remove(id);
        if (!runningTasks.contains(id)) {
            runningTasks.add(id);
        }
    }

    public void markWaiting(String id) {
        runningTasks.remove(id);
        if (!waitingTasks.contains(id)) {
            waitingTasks.add(id);
        }
    }

    public void markEnded(String id) {
        runningTasks.remove(id);
        waitingTasks.remove(id);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setCallback(TaskComparator<B> callback) {
        this.callback = callback;
    }

    /** Every strategy takes tasks of any type. */
    @Override
    public boolean supportsType(int type) {
        return true;
    }
}
