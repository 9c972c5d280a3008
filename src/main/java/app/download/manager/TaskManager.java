/*
 * Control surface for a set of TaskBean tasks addressed by string keys: one listener, auto-start,
 * concurrency and retry settings, and state queries. It also adds, updates, pauses, resumes and
 * removes tasks; adds, updates, pauses and removals report their outcome as a boolean.
 */
package app.download.manager;

import java.util.List;

import org.velreren.video.module.download.exbean.TaskBean;

public interface TaskManager<B extends TaskBean> {
    void setListener(TaskListener<B> listener);

    void setAutoStart(boolean autoStart);

    boolean isPaused();

    boolean isStarted();

    boolean isRunning();

    boolean containsTask(String catUUID);

    boolean hasPending();

    List<B> getTasks();

    boolean addTasks(List<B> tasks);

    boolean updateTasks(List<String> key, int status, Object params);

    void resumeAll();

    boolean pauseTask(String taskId);

    boolean removeTask(String taskId);

    boolean removeTasks(List<String> keys);

    void clear();

    void setConcurrency(int maxConcurrency);

    void setRetryCount(int retryCount);
}
