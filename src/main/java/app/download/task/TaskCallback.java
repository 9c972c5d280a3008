/*
 * Receives task lifecycle events from a TaskExecutor: start, finish, error with its remove-file
 * flag, progress, pause and abort.
 */
package app.download.task;

import org.velreren.video.module.download.exbean.TaskBean;

public interface TaskCallback<T extends TaskBean> {
    void onStart(T task);

    void onFinish(T task);

    void onError(T task, String error, boolean removeFile);

    void onProgress(T task, long progress);

    void onPause(T task);

    void onAbort(T task);
}
